package emo.chart.dialog.wizard;

import app.chart.props.BorderStyle;
import app.chart.props.ChartScriptBuilder;
import app.chart.data.ChartObject;
import app.chart.undo.ChartActionEdit;
import app.attr.FlagsAttr;
import app.doc.edit.handle.DocumentHandle;
import app.doc.object.EmbeddedObject;
import doc.edit.ShapeFactory;
import app.doc.util.EditorHelper;
import app.editor.input.DocumentPane;
import app.record.chart.support.MacroSupport;
import app.office.labels.ChartDialogLabels;
import app.script.runtime.ScriptRecorder;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.fill2.ObjectTaskPane;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetCollection;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Container;
import java.awt.Rectangle;

public class ChartEditTask implements ShapeFactory {
	protected int mode;
	private int chartSubtype;
	protected SheetModel2 currentObject;
	protected DoorData document;
	public DoorData chartDocument;
	protected int baseIndex = -1;
	public int objectIndex = -1;
	protected int resultIndex = -1;
	private String caption;
	protected int dataType;
	protected int sourceIndex;
	protected int sourceType;
	protected boolean autoFormat = true;
	private String title = "";
	private String subtitle = "";
	private String yAxisTitle = "";
	private String zAxisTitle = "";
	private String extraTitle = "";
	private Object[] cachedFormats;
	private String[] labels;
	private int styleIndex;
	private int typeIndex;
	protected String sourceText = "";
	protected boolean modified;
	private boolean editing;
	private boolean showGrid = true;
	private boolean autoScaleY = true;
	private boolean hidden;
	private boolean enabled = true;
	private boolean visible = true;
	private boolean changed;
	private boolean bottomBorderOn;
	private boolean dataChanged;
	private boolean typeChanged;
	private boolean rangeChanged;
	private boolean sizeChanged;
	private boolean seriesChanged;
	private boolean firstTime = true;
	private boolean finished;
	private int alignment = 4;
	private boolean busy2;
	private boolean autoFit = true;
	private DoorObject titleObject;
	private DoorObject cellDoor;
	private DoorObject bodyObject;
	private DoorObject categoryBinding;
	private DoorObject backupDoc;
	private int chartType;
	private int dirtyFlags;
	private String formulaText;
	private int layoutIndex;
	private int[] selectedIndices;
	private boolean initialized;
	private float chartWidth = -1.0F;
	private float chartHeight = -1.0F;
	private float chartDepth = -1.0F;
	private ISolidObject solidObject;
	private IShapeMediator mediator;
	private int startMode;
	private boolean created;
	private boolean pending;
	private boolean dirtyLayout;
	public AppContext2 settings;
	public int[] leftIndices;
	private boolean controlChanged;

	/**
	 * Applies the wizard result: copies the chart into the target document, removes the original,
	 * rebinds the chart editor and records a macro when needed. Undo is switched off while the
	 * parts are rebuilt, so the copy and removals below are not recorded as separate steps.
	 */
	protected void commitEdit(String sheetName) {
		boolean canUndo = this.settings.isUndoEnabled();
		this.settings.setUndoEnabled(false);
		SheetModel2 newModel = this.currentObject;
		DoorData targetDoc = this.document;
		SpreadsheetView xssView = this.currentObject.getSpreadsheetView();
		int index = objectIndex;

		// For data type 0 the chart goes to the named sheet. When no sheet has that name, or the
		// name belongs to another sheet, the current sheet is copied and added under that name,
		// and the copy's document becomes the target.
		if (dataType == 0) {
			SheetModel2 sheet = xssView.getSheet(sheetName);
			if (sheet == null || sheet.getSheetId() != currentObject.getSheetId()) {
				newModel = xssView.copySheet(currentObject);
				// Nothing has been changed yet at this point, so returning leaves the document as
				// it was.
				if (newModel == null) return;
				xssView.addSheet(newModel, sheetName);
				targetDoc = newModel.getDocument();
			}
		}

		int dataIndex = -1;
		// The data attribute is copied only when the chart is moving to a different sheet.
		// Otherwise dataIndex stays -1, and the attribute and layout steps below are skipped.
		if (mode == 0) {
			if (currentObject.getSheetId() != newModel.getSheetId()) {
				dataIndex = DoorsUtil.copyAttributeValue(
						32703, CommonKit.getAttribute(
								document, baseIndex, 196608,
								32703),
								document, newModel.getDocument(), 1);
			}
		}

		// The copy is made before the original is removed further down, so the chart data survives
		// the removal.
		int newIndex = DoorsUtil.copyObject(chartDocument, index, targetDoc, -1, 0x2000000);

		// 新表设置数据属性
		if (dataIndex != -1) {
			CommonKit.setAttribute(targetDoc, newIndex,
					196608, 32703, dataIndex);
			ChartAccess.copyLayout(document, baseIndex, targetDoc, newIndex);
		}
		ShapeController shapeController = (ShapeController) this.settings.getMediatorHub().perform(21, null);

		ChartObject chartObject = null;
		ISolidObject[] arrShapeIds = null;

		// The subtype decides where the existing chart lives: 0 is a floating shape, 1 is a cell
		// object and 2 is the sheet object. Subtypes 0 and 2 also keep their group shapes so they
		// can be paired with the new ones.
		if (mode == 0) {
			if (chartSubtype == 0) {
				chartObject = (ChartObject) this.solidObject.getDataByPointer();
				// 记录组合的id
				arrShapeIds = CommonKit.getGroupShapes(chartObject.getShape(), chartObject.getMode());
			} else if (chartSubtype == 1) {
				chartObject = (ChartObject) this.currentObject.getCellObject(this.currentObject.getActiveRow(), this.currentObject.getActiveColumn());
			} else if (chartSubtype == 2) {
				chartObject = (ChartObject) this.currentObject.getActiveObject();
				arrShapeIds = CommonKit.getGroupShapes(chartObject.getShape(), chartObject.getMode());
			}
		}

		// 获取新形状索引
		final ISolidObject[] newArrShapeIds = CommonKit.getShapes(targetDoc, newIndex, true);

		// This pairs the old group shapes with the newly copied ones. It only happens when both
		// lists exist.
		if (arrShapeIds != null && newArrShapeIds != null) {
			ShapeUtils.matchShapes(arrShapeIds, newArrShapeIds);
		}
		boolean reSelect = false;
		boolean bounds_overlap = false;
		Rectangle r = new Rectangle();
		// The undo edit opened here is closed by endEdit near the end of the method, so all later
		// changes form one undo step.
		SheetFormulaUtil.getCurrentUndoManager(this.settings).beginEdit();
		if (mode == 0) {
			if (chartSubtype == 1) {
				Container c = chartObject.getChartEditor().getParent();
				if (c instanceof ObjectMediatorHub) {
					((ObjectMediatorHub) c).perform(46, null);
				}

				// A cell chart is first removed from its host and the cell's content is cleared,
				// so the old object no longer shows in the cell.
				DoorsUtil.removeObject(document, baseIndex, document.size());
				this.currentObject.setCellContent(this.currentObject.getActiveRow(), this.currentObject.getActiveColumn(),
						this.currentObject.getCellContent(this.currentObject.getActiveRow(), this.currentObject.getActiveColumn())
								.replaceObject(null));
			} else if (chartSubtype == 0) {
				if (this.mediator != null) {
					chartObject.stopEdit((ShapeEditView) this.mediator.getView());
					this.mediator.deleteSelectObjects();
					reSelect = true;
					AuxHandleSet ah = chartObject.getChartEditor().getAuxHandles();
					Rectangle rec = ah.getArea();
					if (arrShapeIds != null) {
						bounds_overlap = ChartAccess.overlapsGroup(
								arrShapeIds, ah.getGroupLeft(), ah.getGroupTop(), ah.getGroupScale());
					}
					// The stored area is used only if it has a non-zero size and does not overlap
					// the group. For example, an area of 0 by 50 gives 0, so the bounds fall back
					// to the full editor size in pixels, starting at 0,0.
					if (rec.width * rec.height != 0 && !bounds_overlap) {
						r.setBounds((int) (rec.getX() + ah.getOffsetX()), (int) (rec.getY() + ah.getOffsetY()), (int) rec.getWidth(), (int) rec.getHeight());
					} else {
						r.setBounds(0, 0, chartObject.getChartEditor().getWidthPixels(),
								chartObject.getChartEditor().getHeightPixels());
					}
				}
				// After the object is removed, its data attribute and its shape attribute are
				// removed through the solid object's pointers.
				DoorsUtil.removeObject(document, baseIndex, document.size() | 0x2000000);

				DoorsUtil.removeAttribute(document, 48,
						this.solidObject.getDataPointer(), document.size());

				DoorsUtil.removeAttribute(document, 26,
						this.solidObject.getShapePointer(), document.size());

			} else if (dataType == 0
					&& this.currentObject.getSheetId() == xssView.getSheet(sheetName).getSheetId()) {
				DoorsUtil.removeObject(document, baseIndex, document.size());
			} else {
				// Otherwise the whole old sheet is removed, because the chart now lives on the new
				// sheet.
				xssView.removeSheets(new int[] { this.currentObject.getSheetId() });
			}
		}

		// Subtype 2 in an edit, rather than a create (mode 4), keeps the current sheet active and
		// skips the recalculation and the sheet refresh.
		if (mode == 4 || chartSubtype != 2) {
			if (dataType == 0) {
				this.settings.getRecalcManager().recalculate(xssView.getRecalcTarget(), null);
			}
			xssView.setActiveSheet(newModel.getSheetId());
			xssView.updateSheets(
					new int[] { xssView.indexOf(newModel) },
					1048576L);
		}

		// A null chart object here means a new chart is being created. An existing chart is
		// instead re-pointed to the copied index and its old shape is dropped.
		if (chartObject == null) { // 新建的时候
			chartObject = new ChartObject(targetDoc, newIndex);
		} else {
			chartObject.setMode(newIndex);
			chartObject.removeShape(targetDoc);
		}
		chartObject.setSolidObject(null);
		if (chartSubtype != 2) {
			chartObject.setShapeSelected(targetDoc, false);
		}
		if (shapeController.getAppType() == 0) {
			shapeController.deSelectAll();
			shapeController.setObjectSelected(false);
		}

		// The editor is reset to the target document at scale 1 and marked unmodified before the
		// layout pass.
		ChartControl control = chartObject.getChartEditor();
		control.attachDocument(targetDoc);
		control.setViewState(0, false);
		control.setEditable(true);
		control.setResizable(true);
		control.setScaleX(1.0F);
		control.setScaleY(1.0F);
		control.setModified(false);

		// The restore bounds and the flags are given to the control before layoutChart, so the
		// layout can use them.
		if (r != null) {
			control.setOverlap(bounds_overlap);
			control.setReselect(reSelect);
			control.setRestoreBounds(r);
		}

		control.layoutChart();
		control.updateChart();

		ObjectMediatorHub hub = this.settings.getMediatorHub();
		Rectangle objectBounds = new Rectangle();
		newModel.setViewBounds(ChartHelper.computeBounds(objectBounds, hub, false));

		// 设置空间大小,单位为磅
		CommonKit.setAttribute(targetDoc, newIndex,
				196608, 16197,
				(int) (objectBounds.width / DlgUtility.POINT_TO_PIXEL));

		CommonKit.setAttribute(targetDoc, newIndex,
				196608, 16198,
				(int) (objectBounds.height / DlgUtility.POINT_TO_PIXEL));

		control.setWidthPixels(objectBounds.width);
		control.setHeightPixels(objectBounds.height);

		if (mode == 0 && CommonKit.getSolidObject(control.document, control.chartIndex) != null) {
			control.getShapeController().deSelectAll();
		}

		xssView.setSheetObject(newModel.getSheetId(), chartObject);
		control.document.getWorkbook().refresh();
		CommonKit.resetPlotCache(targetDoc, newIndex, true);
		CommonKit.resetDataCache(targetDoc, newIndex, true);

		// The selected sheets are read before hub action 44 runs, and the first of them is
		// selected again on the tab bar afterward.
		int oldSelect[] = xssView.getSelectedSheets();

		hub.perform(44, null);
		((SheetCollection) hub.perform(27, null)).getTabBar().select(oldSelect[0]);

		if (!ChartUtils.isChartActive(this.settings)) {
			this.settings.actionFlags.setFlag(64, true);
		}

		ChartEffectController.getInstance(this.settings).apply(control);
		this.settings.getEditorView().refresh(8388608);
		this.settings.fireEvent(-3);
		ChartHelper.refreshSelection(this.settings, xssView, true);

		// Scripts are recorded only when a new chart is created (mode 4). Each bit in dirtyFlags
		// adds the matching block of settings.
		if (this.settings.isRecordingMacro() && mode == 4) {
			if (mode == 4) {
				MacroSupport.recordCreate(settings, sourceIndex, sourceType, sheetName);
			} else if (CommonKit.hasFlag(dirtyFlags, 6)) {
				MacroSupport.recordData(settings, sourceIndex, sourceType);
			}
			MacroSupport.recordSource(this.settings, formulaText, this.autoFormat ? 1 : 2);
			String script = ChartScriptBuilder.takeScript();
			ScriptRecorder.append(script);

			if (CommonKit.hasFlag(dirtyFlags, 0)) {
				MacroSupport.recordText(settings, 0, title);
				MacroSupport.recordText(settings, 1, subtitle);
				MacroSupport.recordText(settings, 2, yAxisTitle);
				MacroSupport.recordText(settings, 5, zAxisTitle);
			}

			if (CommonKit.hasFlag(dirtyFlags, 1)) {
				MacroSupport.recordAxis(settings, 0, showGrid);
				MacroSupport.recordAxis(settings, 1, autoScaleY);
			}

			if (CommonKit.hasFlag(dirtyFlags, 2)) {
				MacroSupport.recordWall(0, this.bottomBorderOn);
				MacroSupport.recordWall(2, this.changed);
			}

			if (CommonKit.hasFlag(dirtyFlags, 3)) {
				MacroSupport.recordLegend(alignment);
			}

			if (CommonKit.hasFlag(dirtyFlags, 4)) {
				MacroSupport.recordBorder((BorderStyle) control.getBorder());
			}
			if (CommonKit.hasFlag(dirtyFlags, 5)) {
				MacroSupport.recordSize(this.busy2 ? (this.autoFit ? 2 : 1)
						: 0);
			}
		}

		// Undo is switched back on before endEdit, so the single grouped edit is registered.
		this.settings.setUndoEnabled(canUndo);

		SheetFormulaUtil.getCurrentUndoManager(this.settings)
				.endEdit(xssView.getBookId(),
						currentObject.getSheetId());

		// The control returned by the hub after the edit gets the same restore bounds again. This
		// only happens when the shape was deleted and must be reselected.
		ChartControl ctl = (ChartControl) hub.perform(26, null);

		if (reSelect && ctl != null && r != null) {
			ctl.setOverlap(bounds_overlap);
			ctl.setReselect(reSelect);
			ctl.setRestoreBounds(r);
		}
	}

	/**
	 * Writes the edited chart in chartDocument back to the original document at baseIndex, posts
	 * an undo edit, saves the chart by subtype and refreshes the chart UI.
	 */
	protected void flushPending() {
		ChartControl control = null;
		ChartObject chart = null;
		AppContext2 settings;

		// The app context comes from the owning sheet's view when there is one, otherwise from the
		// workbook.
		if (this.document.getOwner() instanceof SheetModel2) {
			settings = ((SheetModel2) document.getOwner()).getSpreadsheetView().getAppContext();
		} else {
			settings = document.getWorkbook().getAppContext();
		}

		ObjectMediatorHub hub = settings.getMediatorHub();
		ChartActionEdit edit = null;
		// Mode 6 uses the same menu label as mode 0.
		String key = ChartDialogLabels.chartMenuLabels[mode == 6 ? 0 : mode];

		if (chartSubtype == 2) {
			int row = this.currentObject.getSheetId();
			EmbeddedObject shape = this.currentObject.getWorkbook().getSpreadsheetView().getSheetObject(row);
			if (shape instanceof EmbeddedObject) {
				chart = (ChartObject) shape;
				control = chart.getChartEditor();
				edit = new ChartActionEdit(getActiveDocument(), this.document,
						new int[]{this.baseIndex}, 0, 0, true);
			}
			SpreadsheetView sv = this.currentObject.getWorkbook().getSpreadsheetView();
			SheetFormulaUtil.applyFormula(settings, edit, key, sv.getBookId(), sv.getEditTarget(), true, true, true);
		} else if (chartSubtype == 1) {
			int row = this.currentObject.getSheetId();
			Object temp = this.currentObject.getWorkbook().getSpreadsheetView().getCellObject(row, this.currentObject.getActiveRow(), this.currentObject.getActiveColumn());
			if (temp instanceof ChartObject) {
				chart = (ChartObject) temp;
				chart.setMode(this.baseIndex);
				control = chart.getChartEditor();

				edit = new ChartActionEdit(getActiveDocument(),
						this.document, new int[]{this.baseIndex}, 0, 0, true,
						((Integer) hub.perform(10, null)).intValue(),
						((Integer) hub.perform(8, null)).intValue());

				ChartHelper.fireFloatEdit(settings, control.getHostView(), edit, key);
			}
		} else if (chartSubtype == 0) {
			chart = (ChartObject) this.solidObject.getDataByPointer();
			control = chart.getChartEditor();
			edit = new ChartActionEdit(getActiveDocument(), this.document, new int[]{this.baseIndex}, 0, 0, this.solidObject, true);
			SpreadsheetView sv = document.getWorkbook().getSpreadsheetView();
			if (control.isInEditor()) {
				SheetFormulaUtil.applyFormula(settings, edit, key, sv.getBookId(), sv.getEditTarget(), true, true, true);
			} else {
				control.getAppContext().getUndoSupport().fireUndoableEditUpdate(edit, key);
			}
		}

		control.disposeAnalyzer();

		((FlagsAttr) (this.document.getAttributes(this.baseIndex)[0]))
				.apply(this.document, this.baseIndex, this.document.size());
		// The shape and the layout are copied from the wizard's working copy back into the
		// original object.
		ChartActionEdit.copyShape(
				this.chartDocument, this.objectIndex,
				this.document, this.baseIndex);

		ChartAccess.copyLayout(
				this.chartDocument, this.objectIndex, this.document,
				this.baseIndex);

		// Each subtype saves to its own host: a floating shape saves through its data pointer, a
		// cell chart is stored back into the active cell, and a sheet chart becomes the sheet
		// object.
		if (chartSubtype == 0) {
			chart.justSave(this.document.getWorkbook().getAttributeStore(), this.solidObject.getCellObjectSheet(), 48, this.solidObject.getDataPointer(), false, 0);
		} else if (chartSubtype == 1) {
			((FlagsAttr) (this.document.getAttributes(this.baseIndex)[0])).justSave(this.currentObject.getWorkbook().getAttributeStore(), document, this.baseIndex, 0, false, 0);
			this.currentObject.setCellObject(
					this.currentObject.getActiveRow(), this.currentObject.getActiveColumn(),
					chart);
		} else if (chartSubtype == 2) {
			this.currentObject.getSpreadsheetView().setSheetObject(
					this.currentObject.getSheetId(), chart);
		}

		CommonKit.resetDataCache(
				this.document, this.baseIndex, true);
		CommonKit.resetPlotCache(
				this.document, this.baseIndex, true);

		control.setActiveElement(0);

		control.setToolbarState(4, false, -1);
		control.setToolbarState(5, true, -1);
		// Toolbar state 7 is enabled only when there are no cached formats.
		control.setToolbarState(7, !(cachedFormats != null && cachedFormats.length > 0), -1);

		ChartAccess.updateToolbars(settings);
		ITaskPanel svp = settings.getMainFrame().getTaskPanel(67);

		if (svp instanceof ObjectTaskPane) {
			((ObjectTaskPane) svp).rebuildPanels();
		}

		if (control.getAppContext().getMenuMode() == 1
				&& control.getParent() instanceof DocumentPane) {
			((DocumentPane) control.getParent()).refreshPopups();
		}

		ChartEditUtil.showElementName(settings, control, "\u56fe\u8868\u533a");
		// 给Menu赋值
		ChartUtils.refreshChartMenus(control);

		control.getRenderer().setDirty(true);
		ChartEffectController.getInstance(settings).apply(control);

		ChartHelper.refreshSelection(settings, this.document.getWorkbook().getSpreadsheetView(), true);

		this.document.getWorkbook().refresh();
	}

	// 编辑图表时刷新界面
	protected void finishPendingSave() {
		// 仅在已请求刷新时执行
		if (!dirtyLayout)
			return;
		ChartControl control = null;
		Object source = null;
		AppContext2 settings = document.getWorkbook().getAppContext();
		ObjectMediatorHub hub = settings.getMediatorHub();
		Object target = null;

		String key = ChartDialogLabels.chartMenuLabels[mode == 6 ? 0 : mode];

		if (chartSubtype == 2) {
			int row = this.currentObject.getSheetId();
			EmbeddedObject obj = currentObject.getWorkbook().getSpreadsheetView().getSheetObject(row);
			if (obj instanceof EmbeddedObject) {
				control = ((ChartObject) obj).getChartEditor();
				ChartActionEdit edit = new ChartActionEdit(getActiveDocument(), this.document,
						new int[]{this.baseIndex}, 0, 0, true);
				SpreadsheetView sv = currentObject.getWorkbook().getSpreadsheetView();
				SheetFormulaUtil.applyFormula(settings, edit, key, sv.getBookId(), sv.getEditTarget(), true, true, true);
			}
		} else if (chartSubtype == 1) {
			int row = this.currentObject.getSheetId();
			Object temp = currentObject.getWorkbook().getSpreadsheetView().getCellObject(row, this.currentObject.getActiveRow(), this.currentObject.getActiveColumn());
			if (temp instanceof ChartObject) {
				control = ((ChartObject) temp).getChartEditor();
				ChartActionEdit edit = new ChartActionEdit(getActiveDocument(),
						this.document, new int[]{this.baseIndex}, 0, 0, true,
						((Integer) hub.perform(10, null)).intValue(),
						((Integer) hub.perform(8, null)).intValue());
				ChartHelper.fireFloatEdit(settings, control.getHostView(), edit, key);
			}
		} else if (chartSubtype == 0) {
			control = ((ChartObject) this.solidObject.getDataByPointer()).getChartEditor();
			ChartActionEdit edit = new ChartActionEdit(getActiveDocument(), this.document, new int[]{this.baseIndex}, 0, 0, this.solidObject, true);
			if (control.isInEditor()) {
				SpreadsheetView sv = currentObject.getWorkbook().getSpreadsheetView();
				SheetFormulaUtil.applyFormula(settings, edit, key, sv.getBookId(), sv.getEditTarget(), true, true, true);
			} else {
				control.getAppContext().getUndoSupport().fireUndoableEditUpdate(edit, key);
			}
		}

		// Every chart part whose backing object is null is disposed, so the control rebuilds it
		// from the document.
		if (this.titleObject == null) {
			control.disposeLegend();
		}

		if (this.cellDoor == null) {
			control.disposeTitle();
		}

		if (this.bodyObject == null) {
			control.disposeAxis();
		}

		if (this.categoryBinding == null) {
			control.disposeTick();
		}

		CommonKit.resetDataCache(
				this.document, this.baseIndex, true);
		CommonKit.resetPlotCache(
				this.document, this.baseIndex, true);

		if (control.hasAnalyzer()) { // 需要释放分析器
			control.disposeAnalyzer();
		}

		control.setActiveElement(0);
		ITaskPanel svp = settings.getMainFrame().getTaskPanel(67);

		if (svp instanceof ObjectTaskPane) {
			((ObjectTaskPane) svp).rebuildPanels();
		}

		// When currentObject is null, the selection is refreshed without a sheet view.
		if (currentObject != null) {
			ChartHelper.refreshSelection(settings, this.currentObject.getWorkbook().getSpreadsheetView(), true);
		} else {
			ChartHelper.refreshSelection(settings, null, true);
		}

		ChartEffectController.getInstance(settings).apply(control);

		ChartEditUtil.showElementName(settings, control, "\u56fe\u8868\u533a");

		// 给Menu赋值
		ChartUtils.refreshChartMenus(control);

		document.getWorkbook().refresh();
	}

	/**
	 * Drops each cached chart part whose backing object is null, resets the caches and the menus,
	 * then starts a refresh only while the editor or the document handle is live.
	 */
	public void attachChart(ChartControl control) {

		if (this.titleObject == null) {
			control.disposeLegend();
		}

		if (this.cellDoor == null) {
			control.disposeTitle();
		}

		if (this.bodyObject == null) {
			control.disposeAxis();
		}

		if (this.categoryBinding == null) {
			control.disposeTick();
		}

		if (backupDoc == null) {
			control.disposeGrid();
		}

		control.resetEditState();

		CommonKit.resetPlotCache(
				control.document, control.chartIndex, true);
		CommonKit.resetDataCache(
				control.document, control.chartIndex, true);

		control.repaint();

		String des = ChartEditUtil.getElementName(control, control.getSelectedType(), control.getSelectedIndex());
		ChartEditUtil.showElementName(control.getAppContext(), control, des);

		// 给Menu赋值
		ChartUtils.refreshMenus(this.settings);

		DocumentHandle handle = EditorHelper.getDocumentHandle(this.settings);
		// The background refresh runs only when the control is in the editor or the document
		// handle is still open.
		if (control.isInEditor() || handle != null && !handle.isDisposed()) {
			this.startRefreshTask();
		}
		ITaskPanel svp = control.getAppContext().getMainFrame().getTaskPanel(67);

		if (svp instanceof ObjectTaskPane) {
			((ObjectTaskPane) svp).rebuildPanels();
		}
	}

	/**
	 * dirtyLayout is set before the thread starts, so the task sees that a refresh was requested.
	 * The task runs on a new thread, not on the calling one.
	 */
	protected void startSaveTask() {
		dirtyLayout = true;
		Thread t = new Thread(new ApplyChartTask(this));
		t.start();
	}

	protected void startRefreshTask() {
		dirtyLayout = true;
		Thread t = new Thread(new RefreshChartTask(this));
		t.start();
	}

	/**
	 * Committing only schedules a refresh, so the work runs on a separate thread.
	 */
	public void commitChanges() {
		startRefreshTask();
	}

}
