package emo.chart.control;

import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.chart.edit.ChartEditRecord;
import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartEditController;
import app.chart.mouse.ChartMediator;
import chart.render.AbstractCellRenderer;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import doc.edit.ShapeEditor;
import app.doc.util.TextEditor;
import app.view.event.ChartEvent;
import app.view.event.ChartFrame;
import emo.chart.dialog.wizard.WizardSupport;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ChartControl extends JComponent implements Runnable, ChartFrame,
		ShapeEditor, SSAwtInvokeInterface {
	private boolean editing;

	private boolean defaultLabel;
	private ISolidObject solidObject;
	private ChartCanvas cellEditor;

	private ChartMediator axisModel;
	
	private ChartEditController chartDataRange;
	private JComponent dragTargetComponent;
	private boolean boundsPending;
	private boolean drawingSuspended;
	private Rectangle boundsA;
	private Rectangle boundsB;
	private Rectangle altBoundsB;
	private Rectangle bounds;
	private boolean editingFlag;
	public int chartIndex;

	public DoorData document;

	private float lastWidth;
	private int editMode = -1;
	private boolean initialized;
	private int pressX;
	private int pressY;
	private int changeCount;
	private boolean dragging2;
	private int clickCount;
	private boolean clickConsumed;

	private int activeIndex2;
	private ChartLegend areaElement;
	private ChartTitle axisElement;
	private ChartTitle categoryAxisElement;

	private AuxHandleSet auxHandles;
	private boolean autoLayoutX = true;

	private boolean axisDirty;
	private float scaleX = 1.0F;
	private float scaleY = 1.0F;
	private boolean changed;
	private Rectangle clipRect;
	private boolean outsideBounds;
	private boolean suspended;
	private boolean active;
	private boolean cursorPending;
	private int editIndex = -1;

	private boolean dragActive;
	private boolean activeFlag;
	private int[][] cellFlags;
	private Arc2D arc;
	private Arc2D arcEnd;
	private double dragOffsetX;
	private double dragOffsetY;
	private boolean arcDragging;
	// 弧线块的活动状态
	private boolean arcHandleActive;
	private boolean arcHandleEnabled;

	private boolean autoSize;

	private int maxOffset;

	private boolean busy;

	private ChartHelperManager chartNotifier;

	private AppContext2 appContext;

	private boolean cursorChanged = false;

	/**
	 * Returns true only when the point falls in a 2-pixel band just outside one of the four edges;
	 * points strictly inside the rectangle, or exactly on an edge line, return false. Corners are
	 * covered only by the left and right bands, which extend 2 pixels above and below.
	 */
	private boolean isNearRectangleEdge(Point point, Rectangle rectangle) {
		if (rectangle == null) {
			return false;
		} else if (point.x < rectangle.x && point.x > rectangle.x - 2
				&& point.y > rectangle.y - 2
				&& point.y < rectangle.y + rectangle.height + 2) {
			return true;
		} else if (point.x > rectangle.x + rectangle.width
				&& point.x < rectangle.x + rectangle.width + 2
				&& point.y > rectangle.y - 2
				&& point.y < rectangle.y + rectangle.height + 2) {
			return true;
		} else if (point.x > rectangle.x
				&& point.x < rectangle.x + rectangle.width
				&& point.y < rectangle.y + rectangle.height + 2
				&& point.y > rectangle.y + rectangle.height) {
			return true;
		} else if (point.x > rectangle.x
				&& point.x < rectangle.x + rectangle.width
				&& point.y > rectangle.y - 2 && point.y < rectangle.y) {
			return true;
		}
		return false;
	}

	// 鼠标事件，主要处理拖动图表内容部分
	private void handleMouseReleased(MouseEvent event) {
		// 还原拖动时改变的鼠标形状
		IShapeMediator mediator = appContext.getMediator();
		if (mediator != null) {
			ShapeView view = mediator.getView();
			if (view != null
					&& ((ShapeEditView) view).getMouseHandler() != null) {
				ShapeCursor cursorHelper = ((ShapeEditView) view)
						.getMouseHandler().getCursorHelper();
				if (cursorHelper != null
						&& (getOwner() != null || getXAxisHandle() != null || getYAxisHandle() != null)
						&& cursorChanged) {
					// Only restores the cursor that the move handler set while hovering a handle,
					// and clears the flag so a later release does not reset it again.
					cursorHelper.setHandleType(14);
					setCursor(cursorHelper.getCursor(mediator, false, false));
					cursorChanged = false;
				}
			}
		}
		if (!SwingUtilities.isMiddleMouseButton(event)) {
			fireEvent(new ChartEvent(this, 16));
		}
		// While the text editor is ready it owns the release, so drag state is cleared and the
		// event is re-targeted into the editor's coordinate space before returning.
		if (isReady()) {
			if (busy)
				busy = false;
			resetDragState();
			TextEditor editor = getTransform();
			editor.dispatchEvent(SwingUtilities.convertMouseEvent(this, event,
					editor));
			return;
		}
		if (clickConsumed && editMode == 0) {
			if (busy)
				busy = false;
			resetDragState();
			dispatchToContainer(getParent(), event);
			event.consume();
			return;
		}
		// A double click while undo is possible, or in view mode 1 or 2, ends here, so the second
		// release of the pair never moves anything.
		if (event.getClickCount() == 2
				&& (canUndo() || appContext.viewMode == 1 || appContext.viewMode == 2)) {
			return;
		}

		int offsetX = event.getX() - pressX;
		int offsetY = event.getY() - pressY;

		// A release at the press point with no popup trigger and no pending click counts as a
		// plain click: it updates selection and labels instead of moving anything.
		if ((offsetX == 0) && (offsetY == 0)
				&& !EBeanUtilities.isPopupTrigger(event) && clickCount == 0) {
			if (cursorPending || busy) {
				activeIndex2 = processMousePress(event);
			}
			if (busy)
				busy = false;
			if (areaElement != null && areaElement.isVisible() && !dragActive
					&& areaElement.getAdjustedBounds(true).contains(event.getPoint())) {
				int[] indices = ChartUtil.getSelectedIndices(document, chartIndex);
				if (indices != null && indices.length > 0) {
					areaElement.setPressPoint(event.getPoint());
					// 在区域范围内编辑
					if (editMode == 4 || editMode == 3) {
						String label = ChartEditUtil.buildEditLabel(this,
								editMode, activeIndex2);
						ChartEditUtil.applyLabel(appContext, this, label);
						setTaskPanelVisible(true);
						if (!isDrawingLayer()) {
							repaint();
						}
					}
				}
			} else {
				Point point = event.getPoint();
				if (event.getPoint() != null) {
					// The point is shifted into the helper element's own coordinates before hit
					// testing, because the handles are laid out relative to its origin.
					point.x -= auxHandles.getX();
					point.y -= auxHandles.getY();
				}
				if (!changed) {
					// activeIndex2 packs a 1-based series number in its high 16 bits, so (0x30002
					// >> 16) - 1 gives series index 2.
					final int seriesType = getSeriesType((activeIndex2 >> 16) - 1);
					if ((seriesType == 3 || seriesType == 6) && editMode == 13
							&& !arcHandleActive && arcHandleEnabled) {
						auxHandles.resetHits();
						auxHandles.setHitPart(0);
						activeIndex2 = auxHandles.hitTestPoint(point, event, true, scaleX, scaleY);
						setTaskPanelVisible(true);
						String editLabel = ChartEditUtil.buildEditLabel(this,
								getFillMode(), activeIndex2);
						ChartEditUtil.setEditLabel(this, editLabel);
						repaint();
					}
				}
			}
		}
		// A locked active shape without flag 0x2000 blocks every edit below; the earlier selection
		// handling has already run by this point.
		SpreadsheetView sheetView = document.getData().getView();
		if (sheetView != null
				&& sheetView.getActiveShape() != null
				&& sheetView.getActiveShape().isLocked()
				&& (sheetView.getActiveShape().getFlags() & 0x2000) == 0) {
			return;
		}
		if (busy) {
			busy = false;
		}
		ChartAccess.notifyChanged(this);
		changeCount = 0;
		AbstractCellRenderer series = null;
		Iterator iterator = auxHandles.getElements().iterator();
		while (iterator.hasNext()) {
			AbstractCellRenderer candidate = (AbstractCellRenderer) iterator.next();
			// 右键不处理，选线、轴线进行对应系列的移动
			if (candidate != null && !EBeanUtilities.isPopupTrigger(event)
					&& arc != null && arcHandleActive
					&& (editMode == 13 || editMode == 14)
					&& candidate.isSeriesVisible(activeIndex2)) {
				series = candidate;
				break;
			}
		}
		// With no arc drag in progress the release becomes a helper-element move, or a resize when
		// dragging2 is set. This happens only for the left button, and no series offset is
		// touched.
		if (series == null) {
			resetDragState();
			if (EBeanUtilities.isLeftButton(event)) {
				if (dragging2) {
					handleSizeDrag(event);
				} else {
					handleShapeDrag(event);
				}
			}
			return;
		}
		ChartEditAction editAction = ChartActions.createEditAction(this);
		String undoName = "移动";
		if (editMode == 13) {
			// Builds the same packed key as cellKey below, but from getPageOffset: each 1-based
			// half is made 0-based, so page offset 0x00020003 gives key 0x00010002.
			int cellValue = getCellValue(((getPageOffset() >> 16) - 1 << 16)
					+ ((getPageOffset() & 0xFFFF) - 1),
					series.isDefaultMode());
			int kind = series.getKind();
			int partValue = getPartValue(series.isDefaultMode());
			int slot = series.getSlot();
			// 未设置时使用默认值
			if (kind == 6 && slot == 1 && partValue == -1) {
				partValue = 25;
			} else if (kind == 3 && (slot == 3 || slot == 4) && partValue == -1) {
				partValue = 25;
			}
			
			// A per-cell value takes priority over the part-wide value. For example, a part value
			// of 25 with a drag of +10 stores 35.
			double value = (cellValue == -1) ? partValue : cellValue;
			value += dragOffsetX;
			
			// Negative results and autoSize both clamp to 0. The maxOffset cap applies only when
			// hasNoData() is true.
			if (value < 0 || autoSize) {
				value = 0;
			} else if (value > maxOffset && hasNoData()) {
				value = maxOffset;
			}
			// applyMoveStep runs before the value is stored and only checks whether the step is
			// zero, so the chart's layout property switches exactly when the offset crosses to or
			// from 0.
			applyMoveStep((int) value);
			setPartValue(series.isDefaultMode(), (int) value);
		} else {
			int cellKey = (((activeIndex2 >> 16) - 1) << 16)
					+ ((activeIndex2 & 0xFFFF) - 1);
			int cellValue = getCellValue(cellKey, series.isDefaultMode());
			if (cellValue == -1) {
				int kind = series.getKind();
				int partValue = getPartValue(series.isDefaultMode());
				int slot = series.getSlot();
				// 未设置时使用默认值
				if (kind == 6 && slot == 1 && partValue == -1) {
					partValue = 25;
				} else if (kind == 3 && (slot == 3 || slot == 4) && partValue == -1) {
					partValue = 25;
				}
				cellValue = partValue;
			}
			double value = cellValue + dragOffsetX;
			if (value < 0 || autoSize) {
				value = 0;
			}
			setCellValue(cellKey, series.isDefaultMode(), (int) value);
		}
		resetDragState();
		CommonKit.refreshSheet(document, chartIndex, true);
		// Choose the undo channel. An inactive chart inside an object hub commits through its
		// owner object, the drawing layer goes through the sheet formula path, and anything else
		// goes straight to the mediator.
		if (getParent() instanceof ObjectMediatorHub && !active) {
			ChartHelper.commitChartEdit(appContext, getOwnerObject(), editAction, undoName);
		} else if (isDrawingLayer()) {
			SheetFormulaUtil.applyFormula(appContext, editAction, undoName, sheetView.getFormulaRange(),
					sheetView.getFormulaIndices(), true, true, true);
		} else {
			appContext.getMediator().fireUndoableEditUpdate(editAction, undoName);
		}
		ChartHelper.notifyEdited(appContext);
		document.getData().commitPending();
	}

	/**
	 * Clears every field of an in-progress arc drag, including autoSize, so the next press starts
	 * from zero offsets.
	 */
	private void resetDragState() {
		if (arc != null) {
			arc = null;
		}
		if (arcEnd != null) {
			arcEnd = null;
		}
		dragOffsetX = 0.0D;
		arcHandleActive = false;
		arcDragging = false;
		dragOffsetY = 0.0D;
		changeCount = 0;
		autoSize = false;
	}

	@Override
	public void applyWizardChange(int kind, int index, int value) {
		if (WizardSupport.isWizardReady(kind)) {
			return;
		}
		if (WizardSupport.isWizardBlocked(kind, index)) {
			return;
		}
		// Return values are discarded; these two getters run only for their side effects before
		// the edit is applied.
		getOriginX();
		getOriginY();
		WizardSupport.applyWizardEdit(document, chartIndex, value, kind, index);
		autoLayoutX = true;
		CommonKit.repaintSheet(document, chartIndex, true);
		flush();
	}

	/**
	 * Switches the series between its offset and non-offset form by rewriting property 16209
	 * (layout mode 1) or per-series 16243. The stored value packs the series type in the high 16
	 * bits and the target subtype in the low bits, so type 3 with subtype 4 gives 0x30004.
	 */
	private void applyMoveStep(int step) {
		int seriesIndex = (activeIndex2 >> 16) - 1;
		final int seriesType = getSeriesType(seriesIndex);
		int subtype = getSeriesSubtype(seriesIndex);
		int layoutMode = CommonKit.getLayoutMode(document, chartIndex);
		if (step == 0) {
			if (seriesType == 3) {
				if (subtype == 4) {
					if (layoutMode == 1) {
						CommonKit.setProperty(document, chartIndex, 196608, 16209, (seriesType << 16) + 0);
					} else {
						CommonKit.setIndexedProperty(document, chartIndex, 655360, seriesIndex,
								16243, (seriesType << 16) + 0);
					}
				} else if (subtype == 3) {
					if (layoutMode == 1) {
						CommonKit.setProperty(document, chartIndex, 196608, 16209, (seriesType << 16) + 1);
					} else {
						CommonKit.setIndexedProperty(document, chartIndex, 655360, seriesIndex,
								16243, (seriesType << 16) + 1);
					}
				}
			} else if (seriesType == 6 && subtype == 1) {
				if (layoutMode == 1) {
					CommonKit.setProperty(document, chartIndex, 196608, 16209, (seriesType << 16) + 0);
				} else {
					// In the non-1 layout mode a type 6 series updates every index in the group
					// listed under 16242, not just the active one.
					int count = CommonKit.getIndexedProperty(document, chartIndex, 655360, seriesIndex, 16242);
					int[] indices = ChartUtil.getIndexList(document, chartIndex, count);
					if (indices != null) {
						for (int idx = 0, length = indices.length; idx < length; idx++) {
							CommonKit.setIndexedProperty(document, chartIndex, 655360, indices[idx],
									16243, (seriesType << 16) + 0);
						}
						return;
					}
				}
			}
		} else {
			if (seriesType == 3) {
				if (subtype == 0) {
					if (layoutMode == 1) {
						CommonKit.setProperty(document, chartIndex, 196608, 16209, (seriesType << 16) + 4);
					} else {
						CommonKit.setIndexedProperty(document, chartIndex, 655360, seriesIndex,
								16243, (seriesType << 16) + 4);
					}
				} else if (subtype == 1) {
					if (layoutMode == 1) {
						CommonKit.setProperty(document, chartIndex, 196608, 16209, (seriesType << 16) + 3);
					} else {
						CommonKit.setIndexedProperty(document, chartIndex, 655360, seriesIndex,
								16243, (seriesType << 16) + 3);
					}
				}
			} else if (seriesType == 6 && subtype == 0) {
				if (layoutMode == 1) {
					CommonKit.setProperty(document, chartIndex, 196608, 16209, (seriesType << 16) + 1);
				} else {
					int count = CommonKit.getIndexedProperty(document, chartIndex, 655360, seriesIndex, 16242);
					int[] indices = ChartUtil.getIndexList(document, chartIndex, count);
					if (indices != null) {
						for (int idx = 0, length = indices.length; idx < length; idx++) {
							CommonKit.setIndexedProperty(document, chartIndex, 655360, indices[idx],
									16243, (seriesType << 16) + 1);
						}
						return;
					}
				}
			}
		}
	}

	// 移动辅助组件
	private void handleShapeDrag(MouseEvent event) {
		// Moves the hit helper element, or in modes 18 and 32 the selected series items, by the
		// drag delta and records an undoable move. Listed edit modes handle their own dragging and
		// leave here.
		if (CommonKit.getItemCount(document, chartIndex) <= 0)
			return;
		if (editMode == 0 || editMode == 3 || editMode == 4 || editMode == 5
				|| editMode == 6 || editMode == 10 || editMode == 11
				|| editMode == 12 || editMode == 13 || editMode == 14
				|| editMode == 19 || editMode == 20 || editMode == 21
				|| editMode == 26 || editMode == 27 || editMode == 30
				|| editMode == 31) {
			return;
		}
		int offsetX = event.getX() - pressX;
		int offsetY = event.getY() - pressY;
		// Sub-pixel or zero movement is treated as a click, not a move, so no empty undo entry is
		// created.
		if ((Math.abs(offsetX) < 1) && (Math.abs(offsetY) < 1))
			return;
		if (offsetX == 0 && offsetY == 0) {
			return;
		}
		SpreadsheetView sheetView = document.getData().getView();
		ChartEditAction editAction = ChartActions.createEditAction(this);
		String undoName = "移动";
		// 停止拖动
		if (chartNotifier != null) {
			chartNotifier.cancelDrag();
		}
		ChartElement element = getHitElement();
		if (element != null) {
			if (element.isMovable()) {
				return;
			}
			// 移动辅助组件的起止位置
			element.setScaleX((element.getX() + offsetX) * 1f / getDragMode());
			element.setScaleY((element.getY() + offsetY) * 1f / getSnapMode());

			if (element instanceof ChartTitle) {
				ChartTitle title = (ChartTitle) element;
				float titleOffsetX = title.getOffsetX();
				// -1 marks an unset title offset, which counts as 0 so the drag moves the title
				// from its current spot.
				if (titleOffsetX == -1.0F) {
					titleOffsetX = 0;
				}
				// 如果是可移动组件，需要在原有的位置基础上进行移动
				((ChartTitle) element).setOffsetX(titleOffsetX + offsetX * 1f
						/ getDragMode());
				float titleOffsetY = title.getOffsetY();
				if (titleOffsetY == -1.0F) {
					titleOffsetY = 0;
				}
				((ChartTitle) element).setOffsetY(titleOffsetY + offsetY * 1f
						/ getSnapMode());
			}

			if (element == auxHandles) {
				element.setWidthRatio(element.getWidth() * 1f
						/ getDragMode());
				element.setHeightRatio(element.getHeight() * 1f
						/ getSnapMode());
			}
			if (element != auxHandles && element != axisElement
					&& element != areaElement) {
				// Elements other than the main handle set, axis and area are placed relative to
				// auxHandles. They are clamped to keep a 3-pixel margin inside the chart on every
				// side.
				if (element.getX() + auxHandles.getX()
						+ element.getWidth() + 3 > getDragMode()) {
					element.setScaleX((getDragMode() - element
							.getWidth()
							- auxHandles.getX() - 3)
							* 1f / getDragMode());
				}
				if (element.getY() + auxHandles.getY()
						+ element.getHeight() > getSnapMode()) {
					element.setScaleY((getSnapMode() - element
							.getHeight()
							- auxHandles.getY() - 3)
							* 1f / getSnapMode());
				}
				if (element.getX() + auxHandles.getX() < 0) {
					element.setScaleX((3f - auxHandles.getX() * 1f)
							/ getDragMode());
				}
				if (element.getY() + auxHandles.getY() < 0) {
					element.setScaleY((3f - auxHandles.getY() * 1f)
							/ getSnapMode());
				}
			} else {
				// Elements measured in chart coordinates are clamped with the same 3-pixel margin,
				// but without the auxHandles origin.
				if (element.getX() + element.getWidth() + 3 > getDragMode()) {
					element.setScaleX((getDragMode() - element
							.getWidth() - 3)
							* 1f / getDragMode());
				}
				if (element.getY() + element.getHeight() > getSnapMode()) {
					element.setScaleY((getSnapMode() - element
							.getHeight() - 3)
							* 1f / getSnapMode());
				}
				if (element.getX() < 0) {
					element.setScaleX(3f / getDragMode());
				}
				if (element.getY() < 0) {
					element.setScaleY(3f / getSnapMode());
				}
				setTaskPanelVisible(true);
			}

			CommonKit.refreshSheet(document, chartIndex, true);
			if (getParent() instanceof ObjectMediatorHub && !active) {
				ChartHelper.commitChartEdit(appContext, getOwnerObject(), editAction, undoName);
			} else {
				if (isDrawingLayer()) {
					SheetFormulaUtil.applyFormula(appContext, editAction, undoName, sheetView.getFormulaRange(),
							sheetView.getFormulaIndices(), true, true, true);
				} else {
					appContext.getMediator().fireUndoableEditUpdate(editAction, undoName);
				}
			}
		} else {
			if (editMode == 18) {
				for (AbstractCellRenderer series : (ArrayList<AbstractCellRenderer>) auxHandles
						.getElements()) {
					if (!series.isEditing() && series.isSeriesVisible(activeIndex2)) {
						series.ensureSelectionVisible(offsetX, offsetY);
					}
				}
				CommonKit.refreshSheet(document, chartIndex, true);
				if (getParent() instanceof ObjectMediatorHub && !active) {
					ChartHelper.commitChartEdit(appContext, getOwnerObject(), editAction, undoName);
				} else {
					if (isDrawingLayer()) {
						SheetFormulaUtil.applyFormula(appContext, editAction, undoName, sheetView.getFormulaRange(),
								sheetView.getFormulaIndices(), true, true, true);
					} else {
						appContext.getMediator().fireUndoableEditUpdate(editAction, undoName);
					}
				}
			} else if (editMode == 32) {
				ArrayList list = auxHandles.getExtraElements();
				if (list != null) {
					// Only the topmost visible, non-fixed extra item moves; the loop runs backward
					// and stops at the first match.
					for (int i = auxHandles.getExtraElements().size() - 1; i >= 0; i--) {
						ChartSeriesItem item = (ChartSeriesItem) list.get(i);
						if (item.isVisible() && !item.isFixed()) {
							item.moveBy(offsetX, offsetY);
							break;
						}
					}
				}
				CommonKit.refreshSheet(document, chartIndex, true);
				if (getParent() instanceof ObjectMediatorHub && !active) {
					ChartHelper.commitChartEdit(appContext, getOwnerObject(), editAction, undoName);
				} else {
					if (isDrawingLayer()) {
						SheetFormulaUtil.applyFormula(appContext, editAction, undoName, sheetView.getFormulaRange(),
								sheetView.getFormulaIndices(), true, true, true);
					} else {
						appContext.getMediator().fireUndoableEditUpdate(editAction, undoName);
					}
				}
			}
		}
		document.getData().commitPending();
		// Once a move has left the handle set without stored ratios, its current pixel bounds are
		// saved as ratios so later resizes keep them.
		if (!auxHandles.hasScale() && element != null && element == auxHandles) {
			auxHandles.setScaleX(auxHandles.getX() * 1f / getDragMode());
			auxHandles.setScaleY(auxHandles.getY() * 1f / getSnapMode());
			auxHandles.setWidthRatio(auxHandles.getWidth() * 1f
					/ getDragMode());
			auxHandles
					.setHeightRatio(auxHandles.getHeight() * 1f / getSnapMode());
		}
		ChartHelper.repaintCharts(appContext, sheetView, false);
	}

	// 拖动改变辅助组件大小
	private void handleSizeDrag(MouseEvent event) {
		if (CommonKit.getItemCount(document, chartIndex) <= 0)
			return;
		int offsetX = event.getX() - pressX;
		int offsetY = event.getY() - pressY;
		if ((Math.abs(offsetX) < 1) && (Math.abs(offsetY) < 1))
			return;
		if (offsetX == 0 && offsetY == 0) {
			return;
		}
		ChartEditRecord editRecord = null;
		String undoName = "大小";
		boolean flag = false;
		// 停止拖动
		if (chartNotifier != null) {
			chartNotifier.cancelDrag();
		}
		// The flag passed into the edit record is true only when no shapes are selected and undo
		// is not possible.
		if (appContext.getServices() != null
				&& ((IShapeMediator) appContext.getServices().getService(21, null))
						.getSelectedObjects() == null
				&& !canUndo()) {
			flag = true;
		}

		if (editMode == 2) {
			if (auxHandles.hasScale()) {
				editRecord = new ChartEditRecord(
						this,
						areaElement.getScaleX(),
						areaElement.getScaleY(),
						areaElement.getWidthRatio(),
						areaElement.getHeightRatio(),
						flag);
			} else {
				float storedX = CommonKit.getFloatProperty(document, chartIndex, 262144, 16211);
				float storedY = CommonKit.getFloatProperty(document, chartIndex, 262144, 16212);
				float storedWidth = CommonKit.getFloatProperty(document, chartIndex, 262144, 16213);
				float storedHeight = CommonKit.getFloatProperty(document, chartIndex, 262144, 16214);
				editRecord = new ChartEditRecord(
						this,
						areaElement.getScaleX(),
						areaElement.getScaleY(),
						areaElement.getWidthRatio(),
						areaElement.getHeightRatio(), storedX, storedY, storedWidth, storedHeight,
						flag);
			}
			int width = getDragMode();
			int height = getSnapMode();
			areaElement.setScaleX(clipRect.x * 1f / width);
			areaElement.setScaleY(clipRect.y * 1f / height);
			// Unit type 0 sizes width and height against the chart area rather than the component.
			// Position stays relative to the component in both cases.
			if (areaElement.getUnitType() == 0) {
				width = getChartWidth();
				height = getChartHeight();
			}
			areaElement.setWidthRatio(clipRect.width * 1f / width);
			areaElement.setHeightRatio(clipRect.height * 1f / height);
			setTaskPanelVisible(true);
		} else if (editMode == 1) {
			editRecord = new ChartEditRecord(
					this,
					auxHandles.getScaleX(),
					auxHandles.getScaleY(),
					auxHandles.getWidthRatio(),
					auxHandles.getHeightRatio(),
					flag);
			int width = getDragMode();
			int height = getSnapMode();
			auxHandles.setScaleX(clipRect.x * 1f / width);
			auxHandles.setScaleY(clipRect.y * 1f / height);
			if (auxHandles.getUnitType() == 0) {
				width = getChartWidth();
				height = getChartHeight();
			}
			editing = true;
			// For origin types 3, 6 and 7 the box is kept square, using the shorter side: clipRect
			// height when width is larger, clipRect width otherwise.
			if (getOriginX() != 3 && getOriginX() != 6 && getOriginX() != 7) {
				auxHandles.setWidthRatio(clipRect.width * 1f / width);
				auxHandles.setHeightRatio(clipRect.height * 1f / height);
			} else if (width > height) {
				auxHandles.setWidthRatio(clipRect.height * 1f / width);
				auxHandles.setHeightRatio(clipRect.height * 1f / height);
			} else {
				auxHandles.setWidthRatio(clipRect.width * 1f / width);
				auxHandles.setHeightRatio(clipRect.width * 1f / height);
			}
		}
		if (!auxHandles.hasScale()) {
			auxHandles.setScaleX(auxHandles.getX() * 1f / getDragMode());
			auxHandles.setScaleY(auxHandles.getY() * 1f / getHeight());
			auxHandles.setWidthRatio(auxHandles.getWidth() * 1f
					/ getDragMode());
			auxHandles
					.setHeightRatio(auxHandles.getHeight() * 1f / getSnapMode());
		}

		CommonKit.refreshSheet(document, chartIndex, true);
		SpreadsheetView sheetView = document.getData()
				.getView();
		if (getParent() instanceof ObjectMediatorHub && !active) {
			ChartHelper.commitChartEdit(appContext, getOwnerObject(), editRecord, undoName);
		} else {
			if (isDrawingLayer()) {
				SheetFormulaUtil.applyFormula(appContext, editRecord, undoName, sheetView.getFormulaRange(),
						sheetView.getFormulaIndices(), true, true, true);
			} else {
				appContext.getMediator().fireUndoableEditUpdate(editRecord, undoName);
			}
		}
		document.getData().commitPending();
		ChartHelper.repaintCharts(appContext, sheetView, false);
	}

	private void handleMouseIdle(MouseEvent event) {
	}

	private void repaintIfNeeded() {
		if (!suspended) {
			resetView();
		}
	}

	/**
	 * 使用move事件模拟移动的效果
	 */
	private void handleMouseMoved(MouseEvent event) {

		SpreadsheetView sheetView = document.getData().getView();
		if (sheetView != null
				&& sheetView.getActiveShape() != null
				&& sheetView.getActiveShape().isLocked()
				&& (sheetView.getActiveShape().getFlags() & 0x2000) == 0) {
			return;
		}
		if (clickConsumed) {
			dispatchToContainer(getParent(), event);
			event.consume();
			return;
		}
		if (!EBeanUtilities.isPopupTrigger(event)) {
			dragOverlay(event);
		}
		int y = event.getY();
		int x = event.getX();

		// Points within 3 pixels of the border are ignored for drag updates. outsideBounds is
		// cleared only for interior points.
		if (y >= 3 && x >= 3 && y <= getSnapMode() - 3
				&& x <= getDragMode() - 3) {
			outsideBounds = false;
		} else {
			int clampedY = y < 3 ? 3 : y > getSnapMode() - 3 ? getSnapMode() - 3 : y;
			int clampedX = x < 3 ? 3 : x > getDragMode() - 3 ? getDragMode() - 3 : x;
		}

		if (outsideBounds) {
			return;
		}
		if (!EBeanUtilities.isPopupTrigger(event)) {
			for (AbstractCellRenderer series : (ArrayList<AbstractCellRenderer>) auxHandles
					.getElements()) {
				if (series.isSeriesVisible(activeIndex2) && arc != null
						&& (editMode == 13 || editMode == 14)) {
					dragArc(event.getX(), event.getY());
				}
			}
		}
		resetView();
		IShapeMediator mediator = appContext.getMediator();
		if (mediator != null) {
			ShapeView view = mediator.getView();
			if (view != null
					&& ((ShapeEditView) view).getMouseHandler() != null) {
				ShapeCursor cursorHelper = ((ShapeEditView) view)
						.getMouseHandler().getCursorHelper();

				// The cross cursor appears over the owner bounds, or over either axis handle
				// tested in auxHandles-relative coordinates. cursorChanged then lets the release
				// restore the cursor.
				if (cursorHelper != null
						&& (getOwner() != null && getAuxHandles() != null
								&& getOwner().getBounds().contains(
										event.getPoint()) 
								  || getXAxisHandle() != null
								&& getXAxisHandle().getBounds().contains(
										event.getPoint().x - getAuxHandles().getX(),
										event.getPoint().y - getAuxHandles().getY()) 
								  || getYAxisHandle() != null
								&& getYAxisHandle().getBounds().contains(
										event.getPoint().x - getAuxHandles().getX(),
										event.getPoint().y - getAuxHandles().getY()))) {

					cursorHelper.setHandleType(14);
					setCursor(ShapeCursor.getCrossCursor(true));
					cursorChanged = true;
				}
			}
		}
	}
}
