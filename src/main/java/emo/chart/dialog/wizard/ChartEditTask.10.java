package emo.chart.dialog.wizard;

import app.chart.edit.ChartEditAction;
import app.chart.model.ChartDefaults;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.data.attr.DataAttr;
import app.attr.FlagsAttr;
import doc.edit.EditController;
import doc.edit.ShapeFactory;
import app.shape.edit.ShapeController;
import app.attrs.TextLeaf;
import sheet.edit.CompoundEdit;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.WorkbookModel;
import emo.system.AppContext2;

/**
 * 图表向导中图表的生成与标题设置
 */
public class ChartEditTask implements ShapeFactory{
	
	protected int mode;
	
	private int editKind;
	
	protected SheetModel2 sheetView = null;
	
	protected int activeIndex = -1;
	
	protected SheetModel2 currentObject;
	
	protected DoorData document;
	
	public DoorData chartDocument;
	
	protected int baseIndex = -1;
	
	public int objectIndex = -1;
	
	protected int cachedIndex = -1;
	
	private String sheetName;
	
	private String customTitle;
	
	protected int dataType;
	
	protected ChartControl chartControl2;
	
	protected int rowIndex;
	
	protected int subType;
	
	private String subtitle = "";
	
	private Object[] cachedFormats;
	
	private int rowCount;
	
	private int cachedIndex2;
	
	private boolean showGrid = true;
	
	private boolean dirty;
	
	private boolean autoScale = true;
	private boolean pendingRefresh = true;
	
	private boolean changed;
	
	private boolean busy;
	
	private boolean bottomRightDash;
	private boolean active = true;
	private boolean allowAutoFit;
	
	/** 图表标题 */
	private DoorObject titleObject;
	
	private DoorObject cellDoor;
	
	private DoorObject bodyObject;
	
	private DoorObject categoryBinding;
	
	private DoorObject backupDoc;
	
	private int combinedFlags;
	
	private int baseFlags;
	
	private int[] categoryIndexes;
	
	private float anchorX = -1f;
	
	public int chartMode = 0;
	
	/** 插入到工作表中的图表对象 */
	private ISolidObject solidObject = null;
	
	private boolean hasAxis;

	private boolean dirty2;

	public AppContext2 settings;
	
	/**
	 * 设置坐标轴标题
	 * @param value 小于0时删除标题
	 */
	public void setXAxisTitle(int value) {
		if(ChartUtil.isPrimaryAxis(ChartHelper.getAxis(chartDocument, objectIndex, true, rowIndex, subType))) {
			// A negative value removes the title and drops the cached leaf, so the next
			// non-negative value creates a new leaf with default text.
			if (value < 0) {
				this.cellDoor = null;
				this.chartControl2.disposeTitle();
				ChartUtil.removeObject(this.chartDocument, this.objectIndex, 786432, 1);
			} else {
				if (this.cellDoor == null) {
					this.cellDoor = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
					ChartUtil.setObject(this.chartDocument, this.objectIndex, 786432, 1, this.cellDoor);
				}
				// Styles: 0 sets sub-attribute -255 to 90 and -256 to 0. 1 sets -255 to 0 and -256
				// to 1. 2 sets both to 0. Any other non-negative value keeps the leaf and leaves
				// the style unchanged.
				if (value == 0) {
					CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -255, 90);
					CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -256, 0);
				} else {
					if (value == 1) {
						CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -255, 0);
						CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -256, 1);
					} else {
						if (value == 2) {
							CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -255, 0);
							CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 1, 26, -256, 0);
						}
					}
				}
			}
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16215, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16216, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16217, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16218, -1.0F);
			CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
			CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
			CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
			CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		} else {
			if (value < 0) {
				this.bodyObject = null;
				this.chartControl2.disposeAxis();
				ChartUtil.removeObject(this.chartDocument, this.objectIndex, 786432, 2);
			} else {
				if (this.bodyObject == null) {
					this.bodyObject = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
					ChartUtil.setObject(this.chartDocument, this.objectIndex, 786432, 2, this.bodyObject);
				}	
				if (value == 0) {
					CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 2, 26, -255, 90);
					CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 2, 26, -256, 0);
				} else {
					if (value == 1) {
						CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 2, 26, -255, 0);
						CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 2, 26, -256, 1);
					} else {
						if (value == 2) {
							CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 2, 26, -255, 0);
							CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 2, 26, -256, 0);
						}
					}
				}
			}
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16215, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16216, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16217, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16218, -1.0F);
		}
		// markDirty runs before startRefreshTask, so the refresh sees the changed layout.
		CommonKit.markDirty(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}
	
	/**
	 * Returns -1 when no slot-4 title exists, and 0 otherwise.
	 */
	public int getLegendTitleState() {
		if (this.categoryBinding == null) {
			return -1;
		}
		return 0;
	}
	
	/**
	 * A non-negative value only makes sure the slot-4 title exists. Unlike setLegendTitleStyle, no
	 * style sub-attributes are written.
	 */
	public void setSelectedIndex2(int value) {
		if (value < 0) {
			this.categoryBinding = null;
			this.chartControl2.disposeSeries();
			ChartUtil.removeObject(this.chartDocument, this.objectIndex, 786432, 4);
		} else {
			if (this.categoryBinding == null) {
				this.categoryBinding = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
				ChartUtil.setObject(this.chartDocument, this.objectIndex, 786432, 4, this.categoryBinding);
			}	
		}
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.markDirty(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}
	
	/**
	 * Maps stored attributes back to the style numbers used by the setter. -256 equal to 1 gives
	 * 1, -255 equal to 0 gives 2, and -255 equal to 90 gives 0. Anything else gives 3, which no
	 * setter writes.
	 */
	public int getLegendTitleStyle() {
		if (this.categoryBinding == null) {
			return -1;
		}
		if (CommonKit.getSubAttribute(this.chartDocument, this.objectIndex, 786432, 4, 26, -256) == 1) {
			return 1;
		}
		int i = CommonKit.getSubAttribute(this.chartDocument, this.objectIndex, 786432, 4, 26, -255);
		if (i == 0) {
			return 2;
		}
		if (i == 90) {
			return 0;
		}
		return 3;
	}
	
	public void setLegendTitleStyle(int value) {
		if (value < 0) {
			this.categoryBinding = null;
			this.chartControl2.disposeSeries();
			ChartUtil.removeObject(this.chartDocument, this.objectIndex, 786432, 4);
		} else {
			if (this.categoryBinding == null) {
				this.categoryBinding = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
				ChartUtil.setObject(this.chartDocument, this.objectIndex, 786432, 4, this.categoryBinding);
			}
			if (value == 0) {
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 4, 26, -255, 90);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 4, 26, -256, 0);
			} else if (value == 1) {
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 4, 26, -255, 0);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 4, 26, -256, 1);
			} else if (value == 2) {
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 4, 26, -255, 0);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 4, 26, -256, 0);
			}
		}
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.markDirty(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}
	
	/**
	 * Same mapping as getLegendTitleStyle, read from slot 9.
	 */
	public int getTrendTitleStyle() {
		if (this.backupDoc == null) {
			return -1;
		}
		if (CommonKit.getSubAttribute(this.chartDocument, this.objectIndex, 786432, 9, 26, -256) == 1) {
			return 1;
		}
		int i = CommonKit.getSubAttribute(this.chartDocument, this.objectIndex, 786432, 9, 26, -255);
		if (i == 0) {
			return 2;
		}
		if (i == 90) {
			return 0;
		}
		return 3;
	}
	
	/**
	 * Despite its name, this manages the slot-9 title, with the same style values as
	 * setLegendTitleStyle. It does not change the dataType field.
	 */
	public void setDataType(int value) {
		if (value < 0) {
			this.backupDoc = null;
			this.chartControl2.disposeGrid();
			ChartUtil.removeObject(this.chartDocument, this.objectIndex, 786432, 9);
		} else {
			if (this.backupDoc == null) {
				this.backupDoc = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
				ChartUtil.setObject(this.chartDocument, this.objectIndex, 786432, 9, this.backupDoc);
			}
			if (value == 0) {
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 9, 26, -255, 90);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 9, 26, -256, 0);
			} else if (value == 1) {
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 9, 26, -255, 0);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 9, 26, -256, 1);
			} else if (value == 2) {
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 9, 26, -255, 0);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 786432, 9, 26, -256, 0);
			}
		}
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 9, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 9, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 9, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 9, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.markDirty(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}
	
	public ISolidObject getInsertedObject() {
		return this.solidObject;
	}

	/**
	 * Modes 0, 1 and 6 work on the sheet document. Every other mode, including mode 4 set by the
	 * constructor, works on chartDocument.
	 */
	private DoorData getActiveDocument() {
		if (this.mode == 0 || this.mode == 6 || this.mode == 1) {
			return this.document;
		}
		return this.chartDocument;
	}
	
	public void setSelectedIndex(int index) {
		this.activeIndex = index;
	}
	
	public int getSelectedIndex() {
		return this.activeIndex; 
	}
	
	/**
	 * 新建图表使用的对象
	 */
	public ChartEditTask(SheetModel2 sheetView2) {
		this.currentObject = sheetView2;
		this.sheetView = sheetView2;
		
		this.document = this.currentObject.getDocument();
		this.chartDocument = sheetView2.getModel().getChartStore().createDocument(this.document.size());
		this.sheetName = sheetView2.getModel().getTitle();
		this.customTitle = sheetView2.getName();
		this.settings = sheetView2.getModel().getSettings();
		this.dataType = this.settings.getDataType();
		this.mode = 4;
		this.editKind = 0;
	}
	
	/**
	 * 生成图表并插入到工作表中
	 * @return 插入的图表对象, 不能生成时返回提示信息的键或null
	 */
	public Object createPreview(CompoundEdit ce, ShapeController shapeController, int currentIndex, int pointX, int pointY, int pointZ) {
		// An invalid chart type falls back to 0 and an invalid subtype for the resulting type
		// falls back to 0, so rowIndex and subType always hold a pair ChartHelper accepts before
		// any data is read.
		if (ChartHelper.isInvalidType(currentIndex)) {
			currentIndex = 0;
		}
		if (ChartHelper.isInvalidSubType(currentIndex, pointX)) {
			pointX = 0;
		}
		this.rowIndex = currentIndex;
		this.subType = pointX;
		// A failed initData returns null, which callers receive the same way as the chart-sheet
		// case further down. Only a String result carries a message key.
		if (!initData(this.sheetView.getSelectedRanges())) {
			return null;
		}
		// In chartMode 3 no chart is built. Only the subtype decides which message key comes back,
		// and subtypes above 3 share one key.
		if (this.chartMode == 3) {
			if (pointX == 0) {
				return "c10232";
			}
			if (pointX == 1) {
				return "c10663";
			}
			if (pointX == 2) {
				return "c10233";
			}
			if (pointX == 3) {
				return "c10664";
			}
			return "w10079";
		}
		if (this.rowIndex == 9) {
			// 系列数与子类型不符时返回提示信息的键
			int seriesCount = getSeriesCount();
			// Type 9 needs an exact series count per subtype: 3 for subtype 0, 4 for subtypes 1
			// and 2, and 5 for subtype 3. chartMode -1 rejects all four subtypes whatever the
			// count.
			if (pointX == 0 && (seriesCount != 3 || this.chartMode == -1)) {
				return "c10232";
			}
			if (pointX == 1 && (seriesCount != 4 || this.chartMode == -1)) {
				return "c10663";
			}
			if (pointX == 2 && (seriesCount != 4 || this.chartMode == -1)) {
				return "c10233";
			}
			if (pointX == 3 && (seriesCount != 5 || this.chartMode == -1)) {
				return "c10664";
			}
		}
		// The title leaf is created only once. Later calls keep the existing text and only rewrite
		// its attributes below.
		if (this.titleObject == null) {
			this.titleObject = new TextLeaf(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, 10), "\u56fe\u8868\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
			ChartUtil.setObject(this.chartDocument, this.objectIndex, 786432, 0, this.titleObject);
		}
		CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16606, 0);
		int flags = CommonKit.getObjectAttribute(this.chartDocument, this.objectIndex, 786432, 0, -187);
		Object[] objects = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
		int newFlags;
		if (objects != null) {
			// Bit 0 of the title flags is set only when the first data entry has attribute 16236
			// and either there is a single entry or the chart type is 3. In every other case,
			// including no entries at all, the bit is cleared.
			if (ChartHelper.findAttribute((DataAttr) objects[0], 16236, this.chartDocument, this.objectIndex) != null && (objects.length == 1 || this.rowIndex == 3)) {
				newFlags = CommonKit.setBit(flags, true, 0);
			} else {
				newFlags = CommonKit.setBit(flags, false, 0);
			}
		} else {
			newFlags = CommonKit.setBit(flags, false, 0);
		}
		CommonKit.setObjectAttribute(this.chartDocument, this.objectIndex, 786432, 0, -187, newFlags);
		// Each layout float of the title and of the chart (16211 to 16218) is reset to -1 before
		// markDirty. The same reset follows every title change in this class, so keep the reset
		// and markDirty together whenever a title is added, removed or restyled.
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.markDirty(this.chartDocument, this.objectIndex, true);
		// With no cached formats or only one, bit 3 of attribute -197 is cleared. With two or
		// more, the stored value is left as it is.
		if (this.cachedFormats == null || this.cachedFormats.length <= 1) {
			int value = CommonKit.setBit(CommonKit.getAttribute(this.chartDocument, this.objectIndex, 196608, -197), false, 3);
			CommonKit.storeAttribute(this.chartDocument, this.objectIndex, 196608, -197, value);
		}
		// Defaults are applied after the title and flag writes, so any attribute ChartDefaults
		// also sets ends up with the default value.
		ChartDefaults.apply(this.chartDocument, this.objectIndex, 0);
		if (this.rowIndex == 9) {
			if (this.subType == 0 && this.cachedFormats.length == 3) {
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 655360, 2, 30, -163, 2);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 655360, 2, 30, -162, 6);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 655360, 2, 30, -161, 3);
			}
			if (this.subType == 2 && this.cachedFormats.length == 4) {
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 655360, 3, 30, -163, 2);
				CommonKit.setSubAttribute(this.chartDocument, this.objectIndex, 655360, 3, 30, -162, 6);
			}
		}
		WorkbookModel book = this.currentObject.getBook();
		AppContext2 appSettings = this.currentObject.getModel().getSettings();
		SheetModel2 targetSheet = null;
		DoorData targetDocument = null;
		int cellPosition = 0;
		// A protected target sheet blocks insertion unless protection bit 0x2000 is set. In that
		// case a message key is returned before anything is copied into the document.
		if (book != null && book.getSheet(this.customTitle) != null && book.getSheet(this.customTitle).isProtected() && (book.getSheet(this.customTitle).getProtection() & 0x2000) == 0) {
			return "w11393";
		}
		// A chart sheet that is the same sheet in the same model as the current object gets no
		// embedded copy, and null is returned.
		if (this.sheetView != null && ChartHelper.isChartSheet(this.sheetView) && this.sheetView.getIndex() == this.currentObject.getIndex() && this.sheetView.getModel().getId() == this.currentObject.getModel().getId()) {
			return null;
		}
		DoorData doc = targetDocument == null ? this.document : targetDocument;
		// The chart built in the separate chartDocument is copied into the sheet document.
		// Everything from here on works on the copy at index in doc, not on objectIndex.
		int index = DoorUtil.copyObject(this.chartDocument, this.objectIndex, doc, -1, 33554432);
		ChartObject chartObject = new ChartObject(doc, index);
		ChartControl control = chartObject.getControl();
		control.setNewChart(true);
		control.reset();
		// Other charts on the layer are deselected so that only the new chart is selected after
		// insertion.
		ISolidObject[] currentObjects = this.currentObject.getObjectLayer().getCurrentObjects();
		if (currentObjects != null) {
			int length = currentObjects.length;
			for (int n = 0; n < length; n++) {
				if (currentObjects[n] != null && currentObjects[n].getObjectType() == 3
						&& currentObjects[n].getDataByPointer() instanceof ChartObject) {
					((ChartObject) currentObjects[n].getDataByPointer()).setSelected(false);
				}
			}
		}
		SheetModel2 sheet = targetSheet == null ? this.currentObject : targetSheet;
		// The book selection is reapplied only when dataType is 0.
		if (this.dataType == 0) {
			appSettings.getSelectionManager().setSelection(book.getSelection(), null);
		}
		book.setActiveSheet(sheet.getIndex());
		book.setSheetFlags(new int[]{book.indexOf(sheet)}, 1048576L);
		// The default size is 360 by 216 points, converted to pixels. At 96 dpi that is a factor
		// of 4/3, which gives 480 by 288 pixels.
		int width = (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
		int height = (int) (216.0F * DlgUtility.POINT_TO_PIXEL);
		this.solidObject = shapeController.getSolidObject(chartObject);
		this.solidObject.setCellPosition(cellPosition);
		ce.addEdit(sheet.getObjectLayer().addObject(this.solidObject));
		int chartWidth = (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
		int chartHeight = (int) (216.0F * DlgUtility.POINT_TO_PIXEL);
		// The chart is placed at 78 and 44 pixels, shifted by pointY and pointZ. Attributes 16198
		// and 16197 then get the height and width converted back to points, which after truncation
		// gives about 216 and 360.
		this.solidObject.setBounds(78 + pointY, 44 + pointZ, chartWidth, chartHeight);
		CommonKit.setAttribute(doc, index, 196608, 16198, (int) (chartHeight / DlgUtility.POINT_TO_PIXEL));
		CommonKit.setAttribute(doc, index, 196608, 16197, (int) (chartWidth / DlgUtility.POINT_TO_PIXEL));
		// The chart is saved only after addObject and setBounds, so the stored data pointer and
		// size match the placed object.
		chartObject.justSave(doc.getOwner().getStorage(), this.solidObject.getCellObjectSheet(), 48, this.solidObject.getDataPointer(), false, 0);
		sheet.getModel().commit();
		sheet.refresh();
		appSettings.postEvent(-3);
		return this.solidObject;
	}
	
	/**
	 * Writes the edited chart back in one of three ways chosen by editKind: 0 for a newly inserted
	 * object, 1 for a chart held in the active cell, 2 for a sheet chart. The edit is added to ce
	 * before the document row is changed.
	 */
	public void commitChart(CompoundEdit ce) {
		ChartObject chartObject = null;
		ObjectMediatorHub objectMediatorHub = this.currentObject.getModel().getSettings().getMediator();
		ChartEditAction editAction  = null;
		// For editKind 1 and 2, editAction stays null when the registry returns no matching chart,
		// and null is still passed to addEdit.
		if (editKind == 2) {
			int sheetIndex = this.currentObject.getIndex();
			EditController altData = this.currentObject.getModel().getChartRegistry().getSheetChart(sheetIndex);
			if(altData instanceof EditController) {
				chartObject = (ChartObject)altData;
				chartObject.getControl();
				editAction = new ChartEditAction(this.currentObject, this.document, new int[] {this.baseIndex}, 0, 0, true);
			}
		} else if (editKind == 1) {
			int sheetIndex = this.currentObject.getIndex();
			Object editAction2 = this.currentObject.getModel().getChartRegistry().getCellChart(sheetIndex, this.currentObject.getActiveRow(), this.currentObject.getActiveColumn());
			if (editAction2 instanceof ChartObject) {
				chartObject = (ChartObject) editAction2;
				chartObject.setMode(this.baseIndex);
				chartObject.getControl();
				// This constructor also takes mediator values 10 and 8, cast to Integer.
				editAction = new ChartEditAction(this.currentObject, this.document, new int[] {this.baseIndex}, 0, 0, true, ((Integer) objectMediatorHub.getValue(10, null)).intValue(), ((Integer) objectMediatorHub.getValue(8, null)).intValue());
			}
		} else if (editKind == 0) {
			chartObject = (ChartObject)this.solidObject.getDataByPointer();
			chartObject.getControl();
			editAction = new ChartEditAction(this.currentObject, this.document, new int[] {this.baseIndex}, 0, 0, this.solidObject, true);
		}
		ce.addEdit(editAction);
		((FlagsAttr) this.document.getRow(this.baseIndex)[0]).update(this.document, this.baseIndex, this.document.size());
		// Data and then control state are copied from chartDocument/objectIndex into
		// document/baseIndex. Both calls come after the row update and before the save below.
		ChartEditAction.syncData(this.chartDocument, this.objectIndex, this.document, this.baseIndex);
		ChartAccess.update(this.chartDocument, this.objectIndex, this.document, this.baseIndex);
		if (editKind == 0) {
			chartObject.justSave(this.currentObject.getModel().getStorage(), this.solidObject.getCellObjectSheet(), 48, this.solidObject.getDataPointer(), false, 0);
		} else if (editKind == 1) {
			((FlagsAttr)this.document.getRow(this.baseIndex)[0]).justSave(this.currentObject.getModel().getStorage(), this.document, this.baseIndex, 0, false, 0);
			
			this.currentObject.setCellObject(this.currentObject.getActiveRow(), this.currentObject.getActiveColumn(), chartObject);
		} else {
			this.currentObject.getBook().setSheetChart(this.currentObject.getIndex(), chartObject);
		}
		this.currentObject.getModel().commit();
	}
	
	/**
	 * Always replaces the title leaf with the given text plus a newline. pos 1 stores 1 in
	 * attribute 16606, and any other pos stores 0.
	 */
	public void setTitleText(int pos, String text) {
		titleObject = new TextLeaf(CommonKit.getAttribute(chartDocument, objectIndex, 196608, 10),(text.concat("\n")).toCharArray(), chartDocument);
		ChartUtil.setObject(chartDocument, objectIndex, 786432, 0, titleObject);
		CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16606, pos == 1 ? 1 : 0);
		int i = CommonKit.getObjectAttribute(this.chartDocument, this.objectIndex, 786432, 0, -187);
		// Bit 0 of the title flags is always cleared here, unlike createPreview, which may set it.
		int j = CommonKit.setBit(i, false, 0);
		CommonKit.setObjectAttribute(this.chartDocument, this.objectIndex, 786432, 0, -187, j);
		// applyDefaults comes after the text and flag writes and before the layout reset, so the
		// reset values of -1 are the ones that remain.
		applyDefaults();
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.markDirty(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}
}
