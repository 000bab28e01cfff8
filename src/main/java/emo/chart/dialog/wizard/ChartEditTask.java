package emo.chart.dialog.wizard;

import app.chart.data.ChartObject;
import app.chart.data.ChartStyles;
import app.chart.data.ChartUtil;
import doc.edit.ShapeFactory;
import app.doc.smart.art.JalsaLioData;
import app.clipboard.SelectionEvent;
import app.shape.edit.ShapeController;
import app.attrs.TextLeaf;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.util.Vector;

public class ChartEditTask implements ShapeFactory {
	
	protected int mode;
	
	protected SheetModel2 sheetView;
	
	protected int activeIndex = -1;
	
	protected SheetModel2 currentObject;
	
	protected DoorData document;
	
	public DoorData chartDocument;
	
	protected int baseIndex = -1;
	
	public int objectIndex = -1;
	
	protected int cachedIndex = -1;
	
	protected boolean dirty3;
	
	private String sheetName;
	
	private String customTitle;
	
	protected int dataType;
	
	protected ChartControl chartControl2;
	
	protected int rowIndex;
	
	protected int subType;
	
	private int altType;
	
	private int altSub = -1;
	
	protected boolean autoFormat = true;
	
	private String title = "";
	
	private String subtitle = "";
	
	private String xAxisTitle = "";
	
	private String yAxisTitle = "";
	
	private String zAxisTitle = "";
	
	private String legendText = "";
	
	private Object[] items;
	
	private Object[] cachedFormats;
	
	private String[] labels;
	
	private int rowCount;
	
	private int cachedIndex2;
	
	protected String formulaText = "";
	
	protected boolean hasFormula;
	
	private boolean inUpdate;
	
	private boolean showGrid = true;
	
	private boolean autoScaleY = true;
	
	private boolean dirty;
	
	private boolean italic;
	
	private boolean dataTableVisible;
	
	private boolean firstPass = true;
	
	private boolean autoScale = true;
	
	private boolean allowClear = true;
	
	private boolean autoSize = true;
	
	private boolean changed;
	
	private boolean bottomBorderOn;
	
	private boolean invertedColors;
	
	private boolean busy;
	
	private boolean borderInner;
	
	private boolean borderOuter;
	
	private boolean locked;
	
	private boolean blank;
	
	private boolean rightBorderDash;
	
	private boolean bottomRightDash;
	
	private boolean active = true;
	
	private boolean allowAutoFit;
	
	private int alignment = 4;
	
	private boolean busy2;
	
	private boolean autoFit = true;
	
	private DoorObject titleObject;
	
	private DoorObject cellDoor;
	
	private DoorObject bodyObject;
	
	private DoorObject categoryBinding;
	
	private DoorObject backupDoc;
	
	private int combinedFlags;
	
	private int columnCount;
	
	private String commonText = "";
	
	private int dirtyFlags;
	
	private String currentFormula;
	
	private int baseFlags;
	
	private int[] childIds;
	
	private int[] attachIds;
	
	private int[] categoryIndexes;
	
	private int[] attachAttributes;
	
	private boolean appliedFlag;
	
	private float x1 = -1.0F;
	
	private float minValue = -1.0F;
	
	private float anchorX = -1.0F;
	
	private float anchorY = -1.0F;
	
	protected int chartMode = 0;
	
	protected int selectedIndex = -1;
	
	private ISolidObject solidObject;
	
	private int cacheVersion = 0;
	
	private int chartSubtype;
	
	public int scale = 1;
	
	protected int hoverIndex = -1;
	
	private IShapeMediator mediator;
	
	protected ChartControl chartControl;
	
	private int axisMode;
	
	private boolean hasAxis;
	
	private boolean dirty2;
	
	private boolean dirtyLayout;
	
	public AppContext2 settings;
	
	public int[] leftIndices;
	
	public int[] rightIndices;
	private boolean busy3;
	
	public ChartEditTask(AppContext2 context, SheetModel2 sheet, boolean embedded, boolean editable, ISolidObject object) {
		this.solidObject = object;
		this.currentObject = sheet;
		this.sheetView = this.currentObject;
		this.document = this.currentObject.getDocument();
		this.chartDocument = sheet.getBook().getChartDocs().getChartDoc(this.document.size());
		this.sheetName = sheet.getBook().getBookName();
		this.customTitle = sheet.getName();
		this.settings = context;
		this.dataType = this.settings.getDataType();
		this.mode = 4;
		if (!embedded && this.document.duplicate() instanceof SheetModel2) {
			sheet.getPane().bindContext(this.settings);
			this.settings.getStatusModel().update(5, ColorUtil.fromIndex(sheet.size()));
			this.chartSubtype = !editable && this.settings.getOptions().useDefaultChart(this.settings) ? 0 : 2;
		}

		this.mediator = context.getShapeMediator();
		sheet.getStatusBar().setMessage("就绪");
	}

	public ChartEditTask(SheetModel2 sheet, boolean embedded, boolean editable, ISolidObject object) {
		this.solidObject = object;
		this.currentObject = sheet;
		this.sheetView = this.currentObject;
		this.document = this.currentObject.getDocument();
		this.chartDocument = sheet.getBook().getChartDocs().getChartDoc(this.document.size());
		this.sheetName = sheet.getBook().getBookName();
		this.customTitle = sheet.getName();
		this.settings = sheet.getBook().getAppContext();
		this.dataType = this.settings.getDataType();
		this.mode = 4;
		if (!embedded && this.document.duplicate() instanceof SheetModel2) {
			sheet.getPane().bindContext(this.settings);
			this.settings.getStatusModel().update(5, ColorUtil.fromIndex(sheet.size()));
			this.chartSubtype = !editable && this.settings.getOptions().useDefaultChart(this.settings) ? 0 : 2;
		}

		this.mediator = this.settings.getShapeMediator();
		sheet.getStatusBar().setMessage("就绪");
	}

	public ChartEditTask(DoorData document, int activeIndex, SheetModel2 sheetView, int mode, boolean embedded, boolean editable, ISolidObject object) {
		this.solidObject = object;
		this.activeIndex = activeIndex;
		this.sheetView = sheetView;
		this.document = document;
		this.chartDocument = document.duplicate().getBook().getChartDocs().getChartDoc(this.document.size());
		this.sheetName = document.getBook().getBookName();
		this.customTitle = document.getName();
		this.settings = document.getBook().getAppContext();
		this.dataType = this.settings.getDataType();
		this.mode = mode;
		this.mediator = this.settings.getShapeMediator();
	}

	public ChartEditTask(AppContext2 context, SheetModel2 sheet, boolean editable) {
		this(context, sheet, false, editable, (ISolidObject)null);
		this.chartSubtype = !editable && context.getOptions().useDefaultChart(context) ? 0 : 2;
	}

	public ChartEditTask(int mode, SheetModel2 sheet, ChartControl control, int subtype, ISolidObject object) {
		this(mode, sheet, control, subtype, object, (ShapeController)null);
	}

	public ChartEditTask(int mode, SheetModel2 sheet, ChartControl control, int subtype, ISolidObject object, ShapeController controller) {
		ISolidObject[] currentObjects = control.getSelection().getCurrentObjects();
		if (currentObjects != null) {
			int count = currentObjects.length;
			// busy3 records only whether the control had a non-empty selection when the task was
			// built. It is never cleared here.
			if (currentObjects != null && count > 0) {
				this.busy3 = true;
			}
		}

		this.activeIndex = control.getChartEditor().getActiveIndex();
		this.mediator = controller;
		this.solidObject = object;
		this.currentObject = sheet;
		if (sheet != null) {
			this.customTitle = sheet.getName();
		}

		DoorData owner = control.document.duplicate();
		int paneIndex = -1;
		// paneIndex stays -1 when the owner is not a sheet. getChartDocAt then receives -1 as its
		// pane.
		if (owner != null && owner instanceof SheetModel2) {
			paneIndex = owner.getBook().getPaneIndex(((SheetModel2)owner).getPane());
		}

		// Modes 0, 6 and 1 edit from the sheet side. The chart object is copied from document into
		// chartDocument, so objectIndex becomes the working copy. Every other mode does the
		// reverse, and the control's document is then already the chart document.
		if (mode == 0 || mode == 6 || mode == 1) {
			this.document = control.document;
			this.chartDocument = this.document.getBook().getChartDocs().getChartDocAt(paneIndex, this.document.size());
			this.baseIndex = control.chartIndex;
			this.objectIndex = DoorsUtil.copyObject(this.document, this.baseIndex, this.chartDocument, this.objectIndex, 33554432);
			// cachedIndex is a second copy of the working object inside the same document, which
			// holds the state from before the edit. It must be taken after the first copy and
			// before link(), so it matches the object exactly as it was copied.
			this.cachedIndex = DoorsUtil.copyObject(this.chartDocument, this.objectIndex, this.chartDocument, -1, 33554432);
			// link() ties the source and working objects together. Both indexes must already be
			// final at this point, because rebinding either one afterwards would leave the link
			// stale.
			ChartAccess.link(this.document, this.baseIndex, this.chartDocument, this.objectIndex);
			this.chartControl2 = new ChartControl(this.chartDocument, this.objectIndex);
			this.mode = mode;
			this.chartControl = control;
		} else {
			this.chartDocument = control.document;
			this.document = this.chartDocument.getBook().getChartDocs().getChartDocAt(paneIndex, this.chartDocument.size());
			this.objectIndex = control.chartIndex;
			this.baseIndex = DoorsUtil.copyObject(this.chartDocument, this.objectIndex, this.document, this.baseIndex, 33554432);
			this.cachedIndex = DoorsUtil.copyObject(this.document, this.baseIndex, this.document, -1, 33554432);
			ChartAccess.link(this.chartDocument, this.objectIndex, this.document, this.baseIndex);
			this.mode = mode;
			this.chartControl2 = control;
		}
		
		this.items = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
		// This must follow the assignment of items, which comes just before it, in case
		// hasPendingChanges reads those fields.
		this.chartMode = hasPendingChanges() ? -1 : 0;
		this.cachedFormats = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 655360);
		this.sheetView = ChartUtil.getSourceSheet(control.document, control.chartIndex);
		this.scale = CommonKit.getScale(this.chartDocument, this.objectIndex);
		this.chartSubtype = subtype;
		this.titleObject = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 0);
		if (this.titleObject != null) {
			if (this.titleObject.getDoorsObjectType() == 4325376) {
				this.title = String.valueOf(((TextLeaf)this.titleObject).getChars());
				// Text leaf contents carry one trailing terminator character, and this drops it.
				// An empty leaf with length 0 would make substring throw, so the store is relied
				// on to always append the terminator.
				this.title = this.title.substring(0, this.title.length() - 1);
			} else if (this.titleObject.getDoorsObjectType() == 3670016) {
				this.title = ((JalsaLioData)this.titleObject).getText();
				// JalsaLio text may be null, which becomes "". Non-null text is trimmed the same
				// way as leaf text, so it must also end with one extra character.
				if (this.title == null) {
					this.title = "";
				} else {
					this.title = this.title.substring(0, this.title.length() - 1);
				}
			}
		}

		this.cellDoor = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 1);
		this.bodyObject = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 2);
		this.categoryBinding = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 4);
		this.loadArrays();
		// High 16 bits hold the chart type, low 16 bits the subtype.
		int typeInfo = CommonKit.getIntAttr(this.chartDocument, this.objectIndex, 196608, 16209);
		this.rowIndex = typeInfo >> 16;
		// Split the packed attribute 16209: the high 16 bits are the chart type, kept in rowIndex,
		// and the low 16 bits are the subtype. For example, 0x00090002 gives type 9, subtype 2.
		// The low half is masked with the char constant 0xFFFF, so it is always 0 to 65535.
		this.subType = typeInfo & '\uffff';
		if (mode == 6) {
			// The handle size carries a one-based series number in its high 16 bits. Subtracting 1
			// makes selectedIndex zero-based, so a high half of 0 gives -1, which means no series
			// is selected.
			this.selectedIndex = (control.getHandleSize() >> 16) - 1;
			int seriesType = CommonKit.getSeriesIntAttr(this.chartDocument, this.objectIndex, 655360, this.selectedIndex, 16243, false);
			// Integer.MAX_VALUE is the sentinel for a series that has no type of its own. In that
			// case the series inherits the chart-level type and subtype, so altType and altSub
			// never stay at their defaults in mode 6.
			if (seriesType == Integer.MAX_VALUE) {
				this.altType = this.rowIndex;
				this.altSub = this.subType;
			} else {
				this.altType = seriesType >> 16;
				this.altSub = seriesType & '\uffff';
			}
		}

		// Unsupported types fall back to type 0. This check runs before the subtype check, so the
		// subtype is then validated against the corrected type, not the stored one.
		if (ChartHelper.isUnsupportedType(this.rowIndex)) {
			this.rowIndex = 0;
		}

		if (ChartHelper.isUnsupportedSubType(this.rowIndex, this.subType)) {
			this.subType = 0;
		}

		this.rowCount = CommonKit.getCount(this.chartDocument, this.objectIndex, 720896);
		this.cachedIndex2 = CommonKit.getCount(this.chartDocument, this.objectIndex, 655360);
		this.loadProperties();
		// Modes 2, 0 and 4 load the title and flag state now. Other modes such as 1 and 6 skip
		// loadFlags, so subtitle, axis titles and border flags keep their field defaults.
		if (mode == 2) {
			this.loadFlags();
		} else if (mode == 0 || mode == 4) {
			this.loadFlags();
		}
		
	} 

	public ChartEditTask(DoorData chartDocument, int objectIndex) {
		this.chartDocument = chartDocument;
		this.objectIndex = objectIndex;
		int typeInfo = CommonKit.getIntAttr(chartDocument, objectIndex, 196608, 16209);
		this.rowIndex = typeInfo >> 16;
		this.subType = typeInfo & '\uffff';
		this.items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
		this.cachedFormats = ChartUtil.getObjects(chartDocument, objectIndex, 655360);
	}

	@Override
	public ISolidObject createShape(Vector selection) {
		int x = UIConstants.DPIAdjust(100);
		int y = UIConstants.DPIAdjust(100);
		return this.createShapeAt(selection, (float)x, (float)y);
	}

	public ChartEditTask(AppContext2 context, ChartControl control, SheetModel2 sheet) {
		this.settings = context;
		this.activeIndex = control.getChartEditor().getActiveIndex();
		this.chartDocument = control.document;
		this.document = this.chartDocument.getBook().getChartDocs().getChartDoc(this.chartDocument.size());
		this.objectIndex = control.chartIndex;
		this.baseIndex = DoorsUtil.copyObject(this.chartDocument, this.objectIndex, this.document, this.baseIndex, 33554432);
		this.currentObject = sheet;
		int typeInfo = CommonKit.getIntAttr(this.chartDocument, this.objectIndex, 196608, 16209);
		this.rowIndex = typeInfo >> 16;
		this.subType = typeInfo & '\uffff';
		this.chartControl2 = control;
		this.items = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
		this.cachedFormats = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 655360);
		this.sheetView = ChartUtil.getSourceSheet(control.document, control.chartIndex);
		this.titleObject = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 0);
		this.loadProperties();
		this.loadFlags();
	}

	public ChartEditTask(AppContext2 context, SheetModel2 sheet, ISolidObject object) {
		this.solidObject = object;
		this.currentObject = sheet;
		this.sheetView = this.currentObject;
		this.document = this.currentObject.getDocument();
		this.chartDocument = sheet.getBook().getChartDocs().getChartDoc(this.document.size());
		this.sheetName = sheet.getBook().getBookName();
		this.customTitle = sheet.getName();
		this.settings = context;
		this.dataType = this.settings.getDataType();
		this.mode = 4;
		this.chartSubtype = 0;
		this.mediator = context.getShapeMediator();
		sheet.getStatusBar().setMessage("就绪");
	}

	@Override
	public ISolidObject createShapeAt(Vector selection, float x, float y) {
		// When the selection is rejected this returns null without touching either document.
		// Callers must handle a null shape.
		if (!this.canUseSelection(selection)) {
			return null;
		}
		else {
			this.setChartTitle(0);
			// Type attribute 16209 is reset to 0 before the transfer, so the chart lands in the
			// sheet as type 0 with subtype 0.
			CommonKit.setIntAttr(this.chartDocument, this.objectIndex, 196608, 16209, 0);
			this.document = this.currentObject.getDocument();
			// transferObject moves the working object into the sheet document, and baseIndex takes
			// the new position. Any later reads must use document/baseIndex, not
			// chartDocument/objectIndex.
			this.baseIndex = DoorsUtil.transferObject(this.chartDocument, this.objectIndex, this.document, this.baseIndex, this.chartDocument.size(), this.document.size());
			ChartObject chartObject = new ChartObject(this.document, this.baseIndex);
			chartObject.removeShape(this.document);
			ISolidObject shape = this.mediator.getSolidObject(this.document, chartObject);
			// Right-to-left sheets place the chart mirrored from the right edge.
			if (this.currentObject.isRightToLeft()) {
				shape.setBounds(this.currentObject.getViewWidth() - x - 360.0F * DlgUtility.POINT_TO_PIXEL, y, (int)(360.0F * DlgUtility.POINT_TO_PIXEL), (int)(216.0F * DlgUtility.POINT_TO_PIXEL));
			} else {
				shape.setBounds(x, y, (int)(360.0F * DlgUtility.POINT_TO_PIXEL), (int)(216.0F * DlgUtility.POINT_TO_PIXEL));
			}

			// The shape must be in the shape model before the selection event fires, so listeners
			// can find it.
			this.currentObject.getShapeModel().addObject(shape);
			CommonKit.setModified(this.document, this.baseIndex, true);
			this.currentObject.getShapeModel().fireStateChangeEvent(SelectionEvent.create(this.currentObject.getBook().getAppContext().getShapeMediator().getView(),
					shape, true));
			this.currentObject.getBook().getAppContext().getNotifier().post(8388608);
			this.refreshAfterCreate();
			return shape;
		}
	}

	protected boolean canEdit() {
		int index;
		// Subtype 2 marks a user-editable chart, which cannot be added to a protected book. The
		// warning is shown and the method returns false before anything is copied.
		if (this.chartSubtype == 2) {
			if (this.currentObject.getBook().getProtection().isLocked()) {
				MessageBox.showWarning("w11414");
				return false;
			}
		}
		ChartObject chartObject = null;
		AppContext2 context = this.document.duplicate().getBook().getAppContext();
		DoorData target = null;
		// target is always null at this point, so the chart is always copied into this.document.
		// Likewise chartObject is null, so only the first branch below runs.
		if (target == null) {
			target = this.document;
		}

		index = DoorsUtil.copyObject(this.chartDocument, this.objectIndex, target, -1, 33554432);
		if (chartObject == null) {
			chartObject = new ChartObject(target, index);
			chartObject.setSheetText("");
		} else {
			chartObject.setMode(index);
			chartObject.removeShape(target);
		}

		ChartControl editor = chartObject.getChartEditor();
		// When the options forbid editing, the new chart's editor starts in edit mode 0.
		if (!context.getOptions().allowEditing(context)) {
			editor.setEditMode(0, false);
		}

		chartObject.markPendingLayout(true);
		this.solidObject = this.mediator.getSolidObject(chartObject);
		context.actions.setEnabled(64, true);
		context.getNotifier().post(8388608);
		return true;
	}

	private void loadArrays() {
		this.attachAttributes = null;
		this.categoryIndexes = null;
		// baseFlags and the per-item flag arrays are read with the same id pair (31, -134). The
		// arrays are left null when there are no child or attach ids, never empty, so readers must
		// check for null.
		this.baseFlags = CommonKit.getFlagAttr(this.chartDocument, this.objectIndex, 196608, 31, -134);
		this.childIds = ChartUtil.getChildIds(this.chartDocument, this.objectIndex);
		int count;
		if (this.childIds != null && this.childIds.length > 0) {
			count = this.childIds.length;
			this.categoryIndexes = new int[count];

			for (int index = 0; index < count; ++index) {
				this.categoryIndexes[index] = CommonKit.getItemFlagAttr(this.chartDocument, this.objectIndex, 655360, this.childIds[index], 31, -134);
			}
		}

		this.attachIds = ChartUtil.getAttachIds(this.chartDocument, this.objectIndex);
		if (this.attachIds != null && this.attachIds.length > 0) {
			count = this.attachIds.length;
			this.attachAttributes = new int[count];

			for (int index = 0; index < count; ++index) {
				this.attachAttributes[index] = CommonKit.getItemFlagAttr(this.chartDocument, this.objectIndex, 327680, this.attachIds[index], 31, -134);
			}
		}

	}

	private void loadProperties() {
		this.sheetName = this.document.getBook().getBookName();
		this.dataType = this.document.getBook().getAppContext().getDataType();
		int flags = CommonKit.getFlags(this.chartDocument, this.objectIndex, 196608, -197);
		this.autoFormat = CommonKit.isBitSet(flags, 8);
		this.loadCategoryLabels();
		if (this.sheetView != null) {
			this.formulaText = ChartHelper.getSourceText(this.chartDocument, this.objectIndex, this.activeIndex);
		}

		this.hasFormula = ChartHelper.findSource(this.sheetView, this.chartDocument, this.objectIndex, true) != null;
		// A source that resolves but yields empty formula text counts as having no formula. Note
		// that formulaText stays "" when sheetView is null.
		if (this.hasFormula && this.formulaText.equals("")) {
			this.hasFormula = false;
		}

	}

	/**
	 * Reads each optional text object, with index 1 as the subtitle, 2 as the y-axis title, 4 as
	 * the z-axis title and 9 as the legend text. The same terminator trimming applies to each, and
	 * a missing object resets its field to "".
	 */
	private void loadFlags() {
		this.cellDoor = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 1);
		if (this.cellDoor != null) {
			if (this.cellDoor.getDoorsObjectType() == 4325376) {
				this.subtitle = String.valueOf(((TextLeaf)this.cellDoor).getChars());
				this.subtitle = this.subtitle.substring(0, this.subtitle.length() - 1);
			} else if (this.cellDoor.getDoorsObjectType() == 3670016) {
				this.subtitle = ((JalsaLioData)this.cellDoor).getText();
				if (this.subtitle == null) {
					this.subtitle = "";
				} else {
					this.subtitle = this.subtitle.substring(0, this.subtitle.length() - 1);
				}
			}
		} else {
			this.subtitle = "";
		}

		this.bodyObject = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 2);
		if (this.bodyObject != null) {
			if (this.bodyObject.getDoorsObjectType() == 4325376) {
				this.yAxisTitle = String.valueOf(((TextLeaf)this.bodyObject).getChars());
				this.yAxisTitle = this.yAxisTitle.substring(0, this.yAxisTitle.length() - 1);
			} else if (this.bodyObject.getDoorsObjectType() == 3670016) {
				this.yAxisTitle = ((JalsaLioData)this.bodyObject).getText();
				if (this.yAxisTitle == null) {
					this.yAxisTitle = "";
				} else {
					this.yAxisTitle = this.yAxisTitle.substring(0, this.yAxisTitle.length() - 1);
				}
			}
		} else {
			this.yAxisTitle = "";
		}

		this.categoryBinding = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 4);
		if (this.categoryBinding != null) {
			if (this.categoryBinding.getDoorsObjectType() == 4325376) {
				this.zAxisTitle = String.valueOf(((TextLeaf)this.categoryBinding).getChars());
				this.zAxisTitle = this.zAxisTitle.substring(0, this.zAxisTitle.length() - 1);
			} else if (this.categoryBinding.getDoorsObjectType() == 3670016) {
				this.zAxisTitle = ((JalsaLioData)this.categoryBinding).getText();
				if (this.zAxisTitle == null) {
					this.zAxisTitle = "";
				} else {
					this.zAxisTitle = this.zAxisTitle.substring(0, this.zAxisTitle.length() - 1);
				}
			}
		} else {
			this.zAxisTitle = "";
		}

		this.backupDoc = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 9);
		if (this.backupDoc != null) {
			if (this.backupDoc.getDoorsObjectType() == 4325376) {
				this.legendText = String.valueOf(((TextLeaf)this.backupDoc).getChars());
				this.legendText = this.legendText.substring(0, this.legendText.length() - 1);
			} else if (this.backupDoc.getDoorsObjectType() == 3670016) {
				this.legendText = ((JalsaLioData)this.backupDoc).getText();
				if (this.legendText == null) {
					this.legendText = "";
				} else {
					this.legendText = this.legendText.substring(0, this.legendText.length() - 1);
				}
			}
		} else {
			this.legendText = "";
		}

		// Each item 0 to 4 of the 131072 group packs two booleans, at bit 1 and bit 6 of its -190
		// flags.
		int flags = CommonKit.getItemAttr(this.chartDocument, this.objectIndex, 131072, 0, -190);
		this.changed = CommonKit.isBitSet(flags, 1);
		this.busy = CommonKit.isBitSet(flags, 6);
		int flags1 = CommonKit.getItemAttr(this.chartDocument, this.objectIndex, 131072, 1, -190);
		this.bottomBorderOn = CommonKit.isBitSet(flags1, 1);
		this.borderInner = CommonKit.isBitSet(flags1, 6);
		int flags4 = CommonKit.getItemAttr(this.chartDocument, this.objectIndex, 131072, 4, -190);
		this.invertedColors = CommonKit.isBitSet(flags4, 1);
		this.borderOuter = CommonKit.isBitSet(flags4, 6);
		int flags2 = CommonKit.getItemAttr(this.chartDocument, this.objectIndex, 131072, 2, -190);
		this.locked = CommonKit.isBitSet(flags2, 1);
		this.rightBorderDash = CommonKit.isBitSet(flags2, 6);
		int flags3 = CommonKit.getItemAttr(this.chartDocument, this.objectIndex, 131072, 3, -190);
		this.blank = CommonKit.isBitSet(flags3, 1);
		this.bottomRightDash = CommonKit.isBitSet(flags3, 6);
		// Alignment comes from 16220 only while all four position floats, 16221 to 16224, are
		// still at their -1 "unset" value. If any one of them is set, the chart is treated as
		// manually placed: appliedFlag is set to true and alignment to 0.
		if (CommonKit.getFloatAttr(this.chartDocument, this.objectIndex, 458752, 16221) == -1.0F && CommonKit.getFloatAttr(this.chartDocument, this.objectIndex, 458752, 16222) == -1.0F && CommonKit.getFloatAttr(this.chartDocument, this.objectIndex, 458752, 16223) == -1.0F && CommonKit.getFloatAttr(this.chartDocument, this.objectIndex, 458752, 16224) == -1.0F) {
			this.alignment = CommonKit.getIntAttr(this.chartDocument, this.objectIndex, 458752, 16220);
		} else {
			this.appliedFlag = true;
			this.alignment = 0;
		}

		flags = CommonKit.getFlags(this.chartDocument, this.objectIndex, 393216, -192);
		this.autoFit = CommonKit.isBitSet(flags, 0);
		this.allowAutoFit = CommonKit.getIntAttr(this.chartDocument, this.objectIndex, 458752, 16628) == 1;
		this.readFlags();
		this.readChartState();
		// In mode 1, the title is reset only when bit 0 of the title's -187 flags is clear and a
		// title object exists.
		if (this.mode == 1) {
			if ((CommonKit.getItemAttr(this.chartDocument, this.objectIndex, 786432, 0, -187) & 1) == 0 && this.titleObject != null) {
				this.setChartTitle(0);
			}
		}

		// Mode 4, the new-chart path, resets the title and applies style 0 before checking the
		// series count.
		if (this.mode == 4) {
			this.setChartTitle(0);
			ChartStyles.applyStyle(this.chartDocument, this.objectIndex, 0);
			// With no series, or with at most one series on a type other than 3 or 6, bit 3 of the
			// -197 flags is cleared and active is turned off. The && binds tighter than ||, so a
			// null cachedFormats always takes this branch. This also keeps the length checks below
			// from hitting null.
			if (this.cachedFormats == null || this.cachedFormats.length <= 1 && this.rowIndex != 6 && this.rowIndex != 3) {
				this.active = false;
				int cleared = CommonKit.setBit(CommonKit.getFlags(this.chartDocument, this.objectIndex, 196608, -197), false, 3);
				CommonKit.setFlags(this.chartDocument, this.objectIndex, 196608, -197, cleared);
			} else if (this.rowIndex == 9) {
				// For type 9, these are fixed series attribute overrides: for subtype 0 with
				// exactly 3 series on series 2, and for subtype 2 with exactly 4 series on series
				// 3. Any other combination is left unchanged.
				if (this.subType == 0 && this.cachedFormats.length == 3) {
					CommonKit.setItemAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -163, 2);
					CommonKit.setItemAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -162, 6);
					CommonKit.setItemAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -161, 3);
				}

				if (this.subType == 2 && this.cachedFormats.length == 4) {
					CommonKit.setItemAttr(this.chartDocument, this.objectIndex, 655360, 3, 30, -163, 2);
					CommonKit.setItemAttr(this.chartDocument, this.objectIndex, 655360, 3, 30, -162, 6);
				}
			}
		}

	}

	/**
	 * Rereads only the series lists, the title object and the type/subtype. Flags and text fields
	 * are left as they were, and the unsupported-type fallback is not applied again.
	 */
	public void reload() {
		this.items = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
		this.cachedFormats = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 655360);
		this.titleObject = ChartUtil.getTextObject(this.chartDocument, this.objectIndex, 786432, 0);
		int typeInfo = CommonKit.getIntAttr(this.chartDocument, this.objectIndex, 196608, 16209);
		this.rowIndex = typeInfo >> 16;
		this.subType = typeInfo & '\uffff';
	}

	public void clearState() {
		this.loadFlags();
	}

	protected boolean isReadOnly() {
		return this.dirty2;
	}

	protected int getDisplayMode() {
		return this.axisMode;
	}

	/**
	 * Mode 0 writes 0 to both attributes 16422 and 16423. Mode 1 clears them from the working
	 * chart. Mode 2 copies the values from the source object at document/baseIndex. Any other
	 * value only updates axisMode.
	 */
	protected void applyMode(int axisMode) {
		this.axisMode = axisMode;
		if (axisMode == 0) {
			CommonKit.setIntAttr(this.chartDocument, this.objectIndex, 196608, 16422, 0);
			CommonKit.setIntAttr(this.chartDocument, this.objectIndex, 196608, 16423, 0);
		} else if (axisMode == 1) {
			ChartUtil.clearAttribute(this.chartDocument, this.objectIndex, 196608, -1, -1, 16422, false);
			ChartUtil.clearAttribute(this.chartDocument, this.objectIndex, 196608, -1, -1, 16423, false);
		} else if (axisMode == 2) {
			int xValue = CommonKit.getIntAttr(this.document, this.baseIndex, 196608, 16422);
			CommonKit.setIntAttr(this.chartDocument, this.objectIndex, 196608, 16422, xValue);
			int yValue = CommonKit.getIntAttr(this.document, this.baseIndex, 196608, 16423);
			CommonKit.setIntAttr(this.chartDocument, this.objectIndex, 196608, 16423, yValue);
		}

	}

	protected boolean isEditable() {
		return this.hasAxis;
	}

}
