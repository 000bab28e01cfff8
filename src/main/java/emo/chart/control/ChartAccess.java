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
import app.api.main.control.JalsaLioData;
import app.ui.view.support.ViewRefresher;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Chart entry point for fonts, format dialogs and edit dispatch. Each surface type code picks the
 * attribute group, and sub-index, that a call reads or writes.
 */
public class ChartAccess implements IChartMainControl {
	
	public static int margin = 3;
	public static CharacterStyle borderInfo = new CharacterStyle();
	private static Color borderColor = new Color(185, 185, 185);
	private static Color darkBorder = new Color(136, 136, 136);
	private static Color selectionColor = new Color(87, 124, 164);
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
				ArrayList<AbstractCellRenderer> chartList = (ArrayList<AbstractCellRenderer>) chartControl.getChart().getTextObjects();
				for (AbstractCellRenderer chart : chartList)
					if (chart.isSelected()) {
						hasSelectedMarker = true;
						break;
					}
				if (!hasSelectedMarker)
					for (Iterator iterator = chartControl.getChart().getSeriesItems().iterator(); iterator.hasNext();)
						if (((ChartSeriesItem) iterator.next()).isSelected()) {
							hasSelectedMarker = true;
							break;
						}
				if (!hasSelectedMarker)
					letterSpacing.setStyleType(0);
			}
			runButton.getTextHandler().applyAttributes(runButton, null, cs);
		} else {
			String presentName = "字体";
			ChartEditAction baseUndo = ChartActions.createUndoEdit((ChartControl)chartControl, false);
			int surfaceType = chartControl.getFillMode();
			AttrTable modelAttr = ((ChartControl)chartControl).document.getModel().getAttrTable();
			// The helper is a shared static instance, so its model is pointed at this document's
			// attribute table before any style is saved.
			ChartAccess.cachedHelper.setModel(((ChartControl)chartControl).document.getModel().getAttrTable());
			CharacterStyle dstText = (CharacterStyle)cs;
			// The linked color is copied into the explicit color and marked applied before saving,
			// so the saved style holds the actual color.
			if (dstText.hasLinkedColor()) {
				dstText.setColorApplied(true);
				dstText.setColor(dstText.getLinkedColor());
			}
			if (surfaceType == 0) {
				int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
				CommonKit.setAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 196608, 10, handle);
				applyLabelStyle((ChartControl)chartControl, handle);
				
				// A null index array means there are no titles, and only the chart-level attribute
				// is set.
				int[] labelIds = ChartUtil.getTitleIndices(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex);
				if (labelIds != null) {
					for (int i = 0; i < labelIds.length; i++) {
						CommonKit.setSubAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 786432, labelIds[i], 10, handle);
					}
				}
			} else if (surfaceType == 2) {
				int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
				CommonKit.setAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 458752, 10, handle);
				
				// A null array means there are no legend entries, and only the legend attribute is
				// set.
				int[] labelIds = ChartUtil.getLegendEntryIndices(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex);
				if (labelIds != null) {
					int len = labelIds.length;
					for (int i = 0; i < len; i++) {
						CommonKit.setSubAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 524288, labelIds[i], 10,handle);
					}
				}
			} else if (surfaceType == 3) {
				int subType = ((ChartControl)chartControl).getHandleSize();
				int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
				CommonKit.setSubAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 524288, subType, 10,handle);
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
				AxisDescriptor xScale = ((ChartControl)chartControl).getChart().getAxis(0);
				if (xScale != null && xScale.isValueAxis()) isXValue = true;
			} else if (surfaceType == 20) {
					AxisDescriptor xScale = ((ChartControl)chartControl).getChart().getAxis(1);
				if (xScale != null && xScale.isValueAxis()) isXValue = true;
			}
				int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
				CommonKit.setSubAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 131072, subType, 10,handle);
			} else if (surfaceType == 12) {
				int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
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
				int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
				// The existing object is reset with the new handle before the sub-attribute is
				// written.
				resetObject((ChartControl)chartControl, 786432, handle, subType);
				CommonKit.setSubAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 786432, subType, 10,handle);
			} else if (surfaceType == 17 || surfaceType == 18) {
				int subType = ((ChartControl)chartControl).getHandleSize();

				if (surfaceType == 17) {
					int tableIndex = (subType >> 16) - 1;
					int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
					CommonKit.setSubAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 655360, tableIndex, 10,handle);
					int[] cellIds = ChartUtil.getDataLabelIndices(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, tableIndex);
					// Data label cells of the same table get the flag update after the table style
					// is written.
					applyFlags((ChartControl)chartControl, cellIds, -173);
					removeItemsInGroup((ChartControl)chartControl, handle, -1);
				} else {
					int tableIndex = (subType >> 16) - 1;
					// The handle size packs two 1-based indices: the high 16 bits hold the table
					// index plus one, the low 16 bits the cell index plus one. For example,
					// 0x00020003 gives tableIndex 1 and cellIndex (1 << 16) + 2 = 65538.
					int cellIndex = (tableIndex << 16) + ((subType & 0xFFFF) - 1);
					int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
					CommonKit.setSubAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 327680, cellIndex, 10,handle);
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
				baseUndo = ChartActions.createObjectUndoEdit((ChartControl)chartControl);
				int handle = StyleUtil.saveStyle((CharacterStyle)cs, modelAttr);
				// As for text elements, the object is reset before its sub-attribute is written.
				resetObject((ChartControl)chartControl, 851968, handle, targetIndex);
				CommonKit.setSubAttribute(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, 851968, targetIndex, 10, handle);
			}
			
			updateFlagsForState((ChartControl)chartControl);
			ChartAccess.executeCommand((ChartControl)chartControl);
			SpreadsheetView ssView = ((ChartControl)chartControl).document.getModel().getView();
			// The mediator is used only when the parent is a hub and the chart is not standalone.
			// Otherwise a drawing-layer chart goes through the formula path, and any other chart
			// fires the undo edit on its surface.
			ObjectMediatorHub objectMediator = ((ChartControl)chartControl).getParent() instanceof ObjectMediatorHub && !((ChartControl)chartControl).isStandalone() ? (ObjectMediatorHub)((ChartControl)chartControl).getParent() : null;
			if (objectMediator != null) {
				ChartHelper.commitChartEdit(((ChartControl)chartControl).getSurface(), ((ChartControl)chartControl).getOwnerObject(), (ChartEditAction)baseUndo, (String)presentName);
			} else if (((ChartControl)chartControl).isDrawingLayer()) {
				SheetFormulaUtil.applyFormula(((ChartControl)chartControl).getSurface(), baseUndo, presentName, ssView.getActiveSheet(), ssView.getSelection(), true, true, true);
			} else {
				((ChartControl)chartControl).getSurface().getUndoSupport().fireUndoableEditUpdate(baseUndo, presentName);
			}
			// These steps come after the undo edit is registered: mark modified, repaint charts,
			// then notify model listeners.
			CommonKit.setModified(((ChartControl)chartControl).document, ((ChartControl)chartControl).chartIndex, true);
			ChartHelper.repaintCharts(((ChartControl)chartControl).getSurface(), ssView, false);
			((ChartControl)chartControl).document.getModel().fireChanged();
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
	
	private static Rectangle cachedBounds;
	public static Rectangle[] handles = new Rectangle[8];
	private static CellFormat cachedHelper;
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
		AttrTable modelAttr = chartControl.document.getModel().getAttrTable();
		// -1 means no attribute is stored. Each branch falls back from the most specific slot to
		// the chart-level slot 196608.
		int handle = -1;
		boolean isDecorative = false;
		JalsaLioData decoration = null;
		if (surfaceType == 0) {
			handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 2) {
			handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 458752, 10);
			if (handle == -1)
				handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 3) {
			int subType = chartControl.getHandleSize();
			handle = CommonKit.getSubAttribute(chartControl.document, chartControl.chartIndex, 524288, subType, 10);
			if (handle == -1) {
				handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 458752, 10);
			}
			if (handle == -1) {
				handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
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
			handle = CommonKit.getSubAttribute(chartControl.document, chartControl.chartIndex, 131072, subType, 10);
			if (handle == -1)
				handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 12) {
			handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 393216, 10);
			if (handle == -1)
				handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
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
			DoorObject door = ChartUtil.getDoorObject(chartControl.document, chartControl.chartIndex, 786432, subType);
			// A door of this type carries its own text, so its character style is used instead of
			// a stored attribute handle.
			if (door != null && door.getDoorsObjectType() == 3670016) {
				isDecorative = true;
				decoration = (JalsaLioData)door;
			}
			handle = CommonKit.getSubAttribute(chartControl.document, chartControl.chartIndex, 786432, subType, 10);
			if (handle == -1)
				handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
		} else if (surfaceType == 17 || surfaceType == 18) {
			int subType = chartControl.getHandleSize();
			if (surfaceType == 17) {
				int tableIndex = (subType >> 16) - 1;
				handle = CommonKit.getSubAttribute(chartControl.document, chartControl.chartIndex, 655360, tableIndex, 10);
				if (handle == -1)
					handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
			} else {
				int tableIndex = (subType >> 16) - 1;
				int cellIndex = (tableIndex << 16) + ((subType & 0xFFFF) - 1);
				DoorObject door = ChartUtil.getDoorObject(chartControl.document, chartControl.chartIndex, 327680, cellIndex);
				if (door != null && door.getDoorsObjectType() == 3670016) {
					isDecorative = true;
					decoration = (JalsaLioData)door;
				}
				handle = CommonKit.getSubAttribute(chartControl.document, chartControl.chartIndex, 327680, cellIndex, 10);
				if (handle == -1)
					handle = CommonKit.getSubAttribute(chartControl.document, chartControl.chartIndex, 655360, cellIndex >> 16, 10);
				if (handle == -1)
					handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
			}
		} else if (surfaceType == 32) {
			int deviceIndex = chartControl.getHandleSize();
			int targetIndex = ((deviceIndex >> 16) - 1 << 16) + ((deviceIndex & 0xFFFF) - 1);
			DoorObject door = ChartUtil.getDoorObject(chartControl.document, chartControl.chartIndex, 851968, targetIndex);
			if (door != null) {
				// For objects the test is reversed: only this door type reads stored attributes,
				// and every other door type is read as JalsaLioData.
				if (door.getDoorsObjectType() == 4325376) {
					handle = CommonKit.getSubAttribute(chartControl.document, chartControl.chartIndex, 851968, targetIndex, 10);
					if (handle == -1)
						handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
				} else {
					isDecorative = true;
					decoration = (JalsaLioData)door;
				}
			} else {
				handle = CommonKit.getSubAttribute(chartControl.document, chartControl.chartIndex, 851968, targetIndex, 10);
				if (handle == -1)
					handle = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, 10);
			}
		}

		CharacterStyle fontAttr = null;
		// A decorative element with a null decoration falls through to the handle checks.
		if (isDecorative && decoration != null) {
			RowSpanElement data = (RowSpanElement) decoration.getTextElement();
			fontAttr = (CharacterStyle)decoration.getCharacterStyle(null, (RowSpanElement[])new RowSpanElement[] { data });
		} else if (handle == Integer.MAX_VALUE || handle == -1) {
			handle = chartControl.computeLength(true, 1.0F, true, surfaceType);
			fontAttr = (CharacterStyle)StyleUtil.loadStyle(handle, (AttrTable)modelAttr, new CharacterStyle());
		} else {
			fontAttr = (CharacterStyle)StyleUtil.loadStyle(handle, (AttrTable)modelAttr, new CharacterStyle());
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

	public static void refreshAfterEdit(ChartControl chartControl) {
		// Views are refreshed only while the surface is still editing.
		ChartAccess.executeAction(chartControl, true);
		if (chartControl.getSurface().isEditing()) {
			ViewRefresher.refreshViews();
		}
	}

}
