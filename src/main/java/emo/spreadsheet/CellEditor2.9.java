package emo.spreadsheet;

import game.commonkit.CellPool;
import game.commonkit.ColorUtil;
import game.commonkit.InsertQueue;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetCallback;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetExtension;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetView;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.attrs.CellFormat;
import app.chart.data.BorderEditor;
import app.media.MediaInserter;
import app.numfmt.NumberFormatter;
import app.dalsavia.AppState;
import app.layout.CalcFactory;
import app.layout.RangeStyler;
import app.links.refs.ReferenceScanner;
import app.props.CellAddress;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.sheet.calc.RecalcController;
import app.sheet.calc.formula.token.FormulaToken;
import app.sheet.chart.attach.PictureExtension;
import app.chart.interaction.ShapeUpdateThread;
import app.sheet.edit2.EditFeatureCache;
import app.sheet.edit2.RangeShifter;
import app.sheet.edit2.RegionCounter;
import app.sheet.paste.CellRegionHelper;
import app.sheet.paste.ClipItemFactory;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.fill.PrintNames;
import app.sheet.edit2.picture.ChartEditor;
import app.sheet.format.PictureInserter;
import app.sheet.format.ToolSelector;
import app.pivot.SheetInteractions;
import app.search.FindReplacePanel;
import app.sheet.tools.find.RangeHelper;
import app.datasource.dialog2.CellOverlaySet;
import app.filter.view.DataValidation;
import app.sheet.edit.SheetUtil;
import app.format2.CellStyle2;
import app.dispatch.Handler2;
import app.view.control.ControlEditor;
import app.ui.text.style.StyleTable;
import app.ui.text.style.StyleToken;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 电子表格文档实现类
 */
public class CellEditor2 extends SheetModelBase
	implements java.lang.Runnable,SpreadsheetView,Disposable{

	Thread renderThread;

	public int activeIndex = -1;
	private SheetModel sheetHelper;
	private Vector items = new Vector(0,1);
	
	private DoorData docAttributes;
	
	private int[] rowHeights;
	Document2 document;
	private IntObjectTable cellMap;
	private Vector dependentItems;
	private SheetModel2 activeCell;
	
	private LayoutSettings[] itemStates;
	public CellStyle2 baseStyle;
	private CellStyle2 cachedBounds;

	private AppState cellStyle;
	private PrintSettings printer;
	private CellFormat calc;
	private ChartEditor chartEditor;

	private boolean attached, fullRecalc;
	public boolean loaded;
	public SheetFlags sheetView, alternateFormatter;

	private Vector pendingTasks = new Vector();
	private SheetCallback callback;
	private Object cachedResult;		
	private Hashtable properties;

	@Override
	public void recalculate(){
		// An empty document skips layout and cleanup; collectUsage is still called, with null
		// arrays.
		if(document.isEmpty())
		{
			collectUsage(null,null);
			return;
		}

		deleteLogSheet();

		applyLayout();
		if(isReady())
			SheetInteractions.refreshViewShapes(this);
		
		clearItems();
		// Stale tables are removed both before and after the usage pass, so flags are computed
		// only for live tables and anything fillFlags leaves unreferenced is dropped too.
		removeStaleItems();					/* 如果模型中的无效，则剔除它 */
		
		// Array sizes come from the document attribute and the current chart editor and flag
		// counts, so they match what collectUsage and fillFlags expect to index.
		int[] indexs = new int[getDocContext().getAttribute(268435484)];
		boolean[][] flags = new boolean[3][];
		// With no chart editor this slot is a zero-length array rather than null, so collectUsage
		// can still read it.
		flags[0] = new boolean[chartEditor != null ? chartEditor.getCount() : 0];		
		flags[1] = new boolean[sheetView.getFlags()];
		collectUsage(indexs, flags);

		sheetView.fillFlags(indexs, flags);
		if (chartEditor != null)
			chartEditor.applyFlags(flags[0]);
		removeStaleItems();
	}

	@Override
	public void update() {
		if (!document.isEmpty()) {
			deleteLogSheet();
			applyLayout();
		}
		collectUsage(null, null);
	}
	
	/** 释放文档中已不再引用的缓存表 */
	@Override
	public void removeStaleItems() {
		// A null id list means the document references no tables, so every cached table is
		// disposed and the map is released entirely.
		int[] list=ReferenceScanner.collectIds(document);
		if(list==null) {
			if(cellMap!=null){
				Object[] values=cellMap.values();
				for(int i=0,j=values.length;i<j;i++){
					SheetModel2 cell = (SheetModel2) values[i];
					if(cell!=null)
					cell.dispose();
				}
				cellMap.clear();
				cellMap=null;
			}
			return;
		}
		
		Vector vec = getShapeList();
		// The per-table scan is skipped when the id count equals the cached list size. Equal
		// counts are taken to mean nothing is stale, so a swap of one id for another at the same
		// count is not detected here.
		if (vec != null && list.length!=vec.size()) {
			// The scan walks backwards so that removing entries from the map during the loop does
			// not disturb the indices still to be visited.
			for(int i=vec.size()-1;i>=0;i--)
			{
				boolean changed = true;
				int id = ((SheetModel2)vec.get(i)).getId();
				for(int j=list.length-1;j>=0;j--)
				{
					if(list[j]==id)
					{
						changed = false;
						break;
					}
				}
				if (changed){
					SheetModel2 cell = getSheetById(id);
					if(cell!=null)
					cell.dispose();
					
					cellMap.remove(id);
				}
			}
		}
	}

	/**
	 * 将 itemStates 写回文档属性，并移除所属表已不存在的项
	 */
	private void applyLayout() {
		if (itemStates == null)	return;
		int count=0;		/* 失效的区域计数*/
		int size = itemStates.length;
		int[] values=new int[size];
		for (int i = 0; i < size; i++) {
			// Codes of 101 and above are already stored in the document and are overwritten in
			// place. Lower codes get a new slot from addValues, and that slot is written back as
			// the item's code.
			int id = itemStates[i].getCode();
			int docid = itemStates[i].getSlot();
			SheetModel2 cell = getSheetById(docid);
			// A state whose owning table no longer exists has its range removed from the
			// attributes and leaves a zero in values, so it is filtered out below.
			if (cell == null) {
				docAttributes.removeRange(id);
				count++;
			} else if(id>=101){
				values[i]= id;
				setValues(0, id, itemStates[i].getValues());
			}else{
				values[i] = addValues(0, itemStates[i].getValues());
				itemStates[i].setCode(values[i]);
			}
		}
		
		if(count>0){
			// The compacted array keeps only positive ids. For example, with 4 states, one dead
			// and ids 120, 0, 130, 105, the result is 120, 130, 105, of length 4 - 1 = 3.
			int[] ids = new int[size - count];
			int pos = 0;
			for (int i = 0; i < size; i++) {
				if(values[i]>0)
					ids[pos++]=values[i];
			}
			values = ids;
		}
		
		setCellAt(0, 11, 1, values);
	}

	/**
	 * 文档关闭时的处理。
	 */
	@Override
	public void shutdown() {
		
		try {
			// Throwable is swallowed so that a render thread which is missing or already stopped
			// cannot abort the shutdown.
			renderThread.stop();
		}catch(Throwable t) { }
		
		// The workbook is marked unmodified before teardown, so the shutdown steps do not leave
		// the document in a modified state.
		getWorkbook().getSettings().setModified(false);
		// Pending tasks are drained one at a time under each task's own lock. A shape update
		// thread is stopped directly; any other task is waited on until it removes itself from the
		// list. The identity check skips a task that was removed before the lock was taken.
		while (pendingTasks.size() > 0)
			try {
				Object lock = pendingTasks.get(0);
				synchronized (lock) {
					if (lock == pendingTasks.get(0))
						if (lock instanceof ShapeUpdateThread) {
							stopTask((ShapeUpdateThread)lock);
							((ShapeUpdateThread)lock).stop();
						} else
							lock.wait();
				}
			} catch (Exception e) { }
		
		SheetOps.setAttached(this, false);
		
		// View-related cleanup runs only when the document is ready. The pool release below runs
		// in every case.
		if (isReady()) {
			InsertQueue manager = SheetFormulaUtil.getDefaultUndoManager(getAppContext());
			if(manager!=null)
				manager.removeEntry(getName());
			
			// Items are refreshed before the calculation engine is released and the items are
			// disposed, so dependants see their final state while the engine still exists.
			refreshItems(items, true);
			refreshItems(dependentItems, true);
			CalcFactory.releaseCalc(this, getAppContext());
			disposeItems(items);
			disposeItems(dependentItems);
			
			FindReplacePanel.removeLocationHistory(this);
			SheetOps.refreshAllViews(getAppContext());
			
			RecalcController.discardEdits(this);
			
			BorderEditor.refreshChartEditorsWithFlag(
					getAppContext(), false);
			
			ClipItemFactory.detachDocument(this, getAppContext(), true);
			
			MediaInserter.stopSheetPlayback(this); 
		}
		CellPool.release();	
	}
	
	private void disposeItems(Vector v) {
		if (v != null) {
			// Items are released from last to first.
			for (int i = v.size() - 1; i >= 0; i--) {
				SheetModel2 obj = (SheetModel2) v.get(i);
				obj.release();
			}
		}
	}

	private void cleanupTable() {
		document.clearPending();
		// The document is used here before its null check, so this method assumes a non-null
		// document.
		getAppContext().getRegistry().register(document, document);
		if (document == null)
			return;
		if (items != null && items.size() > 0) {
			SheetModel2[] list = new SheetModel2[items.size()];
			items.toArray(list);
			doRemoveSheets(list);
			disposeSheets(list);
		}

		// These document data entries are removed together with the sheets. Entry 600007 is
		// removed only when a chart editor is present.
		DoorData ro = document.findData(600009);
		if (ro != null)
			document.removeData(ro);
		ro = document.findData(600010);
		if (ro != null)
			document.removeData(ro);
		ro = document.findData(265537);
		if (ro != null)
			document.removeData(ro);
				
		if (chartEditor != null) {
			ro = document.findData(600007);
			if (ro != null)
				document.removeData(ro);
		}
		// If tables or dependants remain, only the layout states are trimmed. Otherwise the whole
		// document is detached from its owner and disposed.
		if ((cellMap != null && cellMap.size() > 0)
				|| (dependentItems != null && dependentItems.size() > 0)) {
			if (dependentItems != null && dependentItems.size() > 0) {
				// This loop assumes itemStates is not null whenever dependent items exist.
				for (int i = itemStates.length - 1; i >= 0; i--) {
					int marks = itemStates[i].getMarks();
					if (SheetUtils.getRowLimitType(marks) == 0)
						removeItemAt(marks);
				}
			} else {
				SheetUtils.disposeAll(itemStates);
				itemStates = null;
			}
		} else {
			document.clearOwner(null);
			dispose();
		}
	}

	@Override
	public void dispose() {
		disposeChildren();

		super.dispose();
		// Readiness is captured here, before fields are cleared, because it decides below whether
		// the validation state is reset.
		boolean flag = isReady();
		if (items != null) {
			SheetUtils.disposeAll(items);
			items.removeAllElements();
			items = null;
		}
		if (cellMap != null) {
			SheetUtils.disposeAll(cellMap);
			cellMap.clear();
			cellMap = null;
		}
		if (dependentItems != null) {
			SheetUtils.disposeAll(dependentItems);
			dependentItems.removeAllElements();
			dependentItems = null;
		}

		activeCell = null;
		SheetUtils.disposeAll(itemStates);
		itemStates = null;
		baseStyle = null;
		loaded = false;
		cachedBounds = null;
		cellStyle = null;

		// 有些数据需要释放
		if (docAttributes != null) {
			docAttributes.dispose();
			docAttributes = null;
		}
		if (sheetView != null) {
			((AttributeStore)sheetView).dispose();
			sheetView = null;
		}
		if (alternateFormatter != null) {
			((AttributeStore)alternateFormatter).dispose();
			alternateFormatter = null;
		}
		if (chartEditor != null) {
			chartEditor.release();
		}

		if (flag)
			DataValidation.clearState();
		printer = null;
		calc = null;


		// Shared color and number-format caches are cleared only when no other open spreadsheet
		// document has an owner view other than this one.
		boolean lastSheet = true;
		AppContext2 ec = getAppContext();

		// The context is read before document is nulled, because getAppContext may depend on the
		// document.
		document = null;
		if (ec == null)
			return;

		// 只有没有其他表格文档时才清除共享缓存
		if (ec.getSession() != null) {
			Vector l = ec.getSession().getSheetEntries();
			for (int i = (l == null) ? -1 : l.size() - 1; i >= 0; i--) {
				Document2 d = (Document2) l.get(i);
				SpreadsheetView o = d != null ? d
						.getOwnerView() : null;
				if (o != null && o != this) {
					lastSheet = false;
					break;
				}
			}
		}
		if(lastSheet){
			ColorUtil.reset();
			NumberFormatter.clearCache();
		}
		SheetOps.refreshAllViews(ec);
		ToolSelector.release();
		callback = null;
		cachedResult = null;
		SheetUtil.clearSharedCache();

		if (properties != null) {
			properties.clear();
			properties = null;
		}
	}
	
	/**
	 * 获得模型助手。
	 */
	@Override
	public SheetModel getEditHelper(PrintController controller) {
		// A controller always produces a fresh helper bound to it. Without a controller, a single
		// helper is created lazily and then reused.
		if (controller != null) {
			sheetHelper = (SheetModel) ReflectUtil.newInstanceWithArgs(
					"g.a4.s.a.a", controller, this);
		} else if (sheetHelper == null) {
			sheetHelper = (SheetModel) ReflectUtil
					.newInstance2("g.a4.s.a.a");
		}
		return sheetHelper;
	}

	@Override
	public int[] getSelectedIndexes2(Vector objs, SpreadsheetView potencial,
			int id) {
		return SheetOps.copyShapesFrom(this, objs, potencial,id);
	}
	
	@Override
	public boolean isLocked2() {
		Object lockState = getValueAt(600010, 1, 1);
		// The sheet counts as locked only when attribute 600010 holds Boolean true and the global
		// read-only switch is off.
		if ((lockState instanceof Boolean) && (Boolean) lockState && !SheetFormulaUtil.readOnly)
			return true;
		return false;
	}

	@Override
	public void paintItem(SheetModel2 cell, int CellNumber,
			int row, int div, int column, CellStyle2 imageFormat, CompoundEdit e) {
		 RangeStyler.applyStyle(this, cell, CellNumber, row, div, column,
		 imageFormat, e);
	}
	
	/** 复制或删除前的检查，不通过时返回提示代码或 false */
	private Object validateOperation(SheetModel2[] list, SheetModel2[] objs, boolean dispatchAction) {
		// When objs is given, the copy checks apply: protection, then capacity. Otherwise the list
		// is checked for removal. The return value is a message code, false, or null when the
		// operation may proceed.
		if (objs != null) {
			if (isProtected()) {
				MessageBox.show("w11414");
				return "w11414";
			} else if (!fitsCapacity(objs.length)) {
				MessageBox.show("w10714");
				return "w10714";
			}
		} else if (list != null) {
			if (isProtected()) {
				MessageBox.show("w11414");
				return "w11414";
			} else {
				for (int i = 0; i < list.length; i++) {
					if (isSpecialItem(list[i])) {
						MessageBox.show("w10640");
						return "w10640";
					}
				}
				// When the caller dispatches the action itself, it performs the last-visible-sheet
				// and removability checks, so they are skipped here.
				if (!dispatchAction) {
					if (!hasUnlistedItems(list)) {
						MessageBox.show("w10082");
						// Here false is returned instead of the message code, so the caller cannot
						// tell these two failures apart by the return value.
						return false;
					} else if (!canRemoveSheets(list)) {
						return false;
					}
				}
			}
		}
		return null;
	}

	/** 判定是否为日志表 */
	private boolean isSpecialItem(SheetModel2 e) {
		return e != null && "\u65e5\u5fd7".equals(e.getName());
	}
	
	/** 判定除给定的表之外是否还有未隐藏的表 */
	private boolean hasUnlistedItems(SheetModel2[] cells) {
		Vector sheets = getSheets();
		// Listing every sheet leaves nothing else, so the answer is false without scanning.
		if (cells.length == sheets.size())
			return false;
		int size = sheets.size();
		while (--size >= 0) {
			SheetModel2 sheet = (SheetModel2) sheets.get(size);
			boolean unlisted = true;
			int length = cells.length;
			while (--length >= 0) {
				if (sheet == cells[length]) {
					unlisted = false;
					break;
				}
			}
			// Only sheets outside the given list that are not hidden count.
			if (unlisted && !sheet.isHidden())
				return true;
		}
		return false;
	}

	@Override
	public boolean canAddItems() {
		return fitsCapacity(getSortedNames().size());
	}

	private boolean fitsCapacity(int sheetCount) {
		// The combined sheet count may not exceed 65536. For example, with 65530 existing sheets,
		// adding 6 is allowed and adding 7 is not.
		return getSheets().size() + sheetCount <= 65536;
	}

	@Override
	public int[] searchItems(Vector list, SpreadsheetView src, String namestr, int shift, boolean dispatchAction) {
		return SheetOps.copyToNamed(this, list, src, namestr, shift, dispatchAction);
	}

	@Override
	public void reloadView() {
		SheetOps.refreshMode(this);
	}

	@Override
	public void setViewState(int mode, boolean state) {
		SheetOps.setMode(this, mode, state);
	}

	@Override
	public void moveItem(SheetModel2 dest, SpreadsheetView src,
			SheetModel2 obj, boolean move) {
		SheetOps.moveItem(this, dest, src, obj, move);
	}

	@Override
	public SheetClipboard getNamedObject(int type, String name) {
		return PrintNames.findNameFor(this, type, name);
	}

	@Override
	public CellAddress getFormatRule(SheetModel2 key) {
		return PrintNames.getPrintAreaRange(this, key);
	}

	@Override
	public String getFormatText(SheetModel2 key) {
		return PrintNames.getPrintAreaRef(this, key);
	}

	@Override
	public String getDisplayText(SheetModel2 key) {
		return PrintNames.getRepeatColumnsRef(this, key);
	}

	@Override
	public CellAddress getValidationRule(SheetModel2 key) {
		return PrintNames.getRepeatColumnsRange(this, key);
	}

	@Override
	public String getValidationText(SheetModel2 key) {
		return PrintNames.getRepeatRowsRef(this, key);
	}

	@Override
	public CellAddress getConditionRule(SheetModel2 key) {
		return PrintNames.getRepeatRowsRange(this, key);
	}
	
	@Override
	public void setCellText(SheetModel2 key, String namestr, boolean type) {
		PrintNames.setPrintArea(this, key, namestr, type);
	}

	@Override
	public void setCellOptions(SheetModel2 key, String[] namestr) {
		PrintNames.setPrintTitles(this, key, namestr);
	}

	@Override
	public String[] getOptionNames() {
		return PrintNames.listUsableNames(this);
	}

	@Override
	public CellAddress getNamedRule(String namestr) {
		return PrintNames.parseRange(this, namestr);
	}

	@Override
	public void setCellValue(SheetModel2 cell, int cx, int cy, Object value) {
		// The control attachment (slot 22) is detached from the old value before the new value is
		// stored, and created on demand for a new control, so a cell never keeps a stale control
		// registration.
		Object origin = cell.getCellValue(cx, cy);
		if (origin instanceof ControlEditor) {
			SheetExtension att = (SheetExtension) cell.getAttachment(22);
			if (att != null)
				att.detach(cell, (ControlEditor) origin);
		}

		if (value instanceof ControlEditor) {
			SheetExtension att = (SheetExtension) cell.getAttachment(22);
			if (att == null)
				att = new PictureExtension(cell);
			att.attach(cell, cx, cy,
					(ControlEditor) value);
		}
		cell.setCellValue(cx, cy, value);
		// Only the single cell that changed is passed on for recalculation.
		RecalcController.applyRect(this, cell, cx, cy, cx, cy);
	}

	@Override
	public void applyDocumentState(AppContext2 context, boolean b){
		EditFeatureCache.ignoreState(context, b);
	}

	@Override
	public SheetStorage createSpanObject(AppContext2 context, Object data, FormulaToken[] r) {
		return EditFeatureCache.newRefCell(context, data, r);
	}

	@Override
	public int countItems(AppContext2 context, String source, int flag, int x,int y,int w,int h){
		return RegionCounter.countItems(context, source,flag,x,y,w,h);
	}

	@Override
	public void refreshDocument(AppContext2 context) {
		ClipItemFactory.refreshDocument(context);
	}

	@Override
	public ClipItem createClipItem(AppContext2 context, String source, int x,int y,int w,int h, int align){
		return ClipItemFactory.createClipItem(context, source,x,y,w,h,align);
	}

	@Override
	public SheetDocument createObjectItem(AppContext2 context, String source, int x,int y,int w, int h,int align){
		return ClipItemFactory.createObjectItem(context, source,x,y,w,h,align);
	}

	@Override
	public void releaseDocument(AppContext2 context){
		ClipItemFactory.releaseDocument(context);		
	}
	
	@Override
	public boolean checkCellFlag(SheetModel2 cell, int type, int flag) {
		return PictureInserter.canEditCell(cell,type,flag);
	}

	@Override
	public void setCellStyle(ObjectMediatorHub sender, String source, SheetModel2 cell, int cx0, int cy0, boolean fromSource, boolean incomplete, CompoundEdit edit) {
		PictureInserter.placePicture(sender,source,cell,cx0,cy0,fromSource,incomplete,edit);
	}

	@Override
	public void setReadOnlyState(ObjectMediatorHub sender, boolean state){
		// Setting the same state again is a no-op, so number formats are re-applied only on an
		// actual change.
		if(fullRecalc==state)
			return;
		fullRecalc = state;
		PictureInserter.applyNumberFormats(sender);
	}

	@Override
	public void attachData(ObjectMediatorHub sender, Document2 data) {
		PictureInserter.writeSheetImage(sender,data);
	}

	@Override
	public ActionList createSelection(SheetModel2 sender, SheetModel2 cell, int type, int mode, ISolidObject[] ref) {
		return PictureInserter.pastePictures(this,sender,cell,type,mode,ref);
	}

	@Override
	public void setStatusText(String namestr) {
		PictureInserter.pasteFromClipboard(this, namestr);
	}

	@Override
	public SheetComponent createRenderItem(Document2 doc, ClipItem clip, float readOnly) {
		return CellRegionHelper.createRenderItem(doc,clip,readOnly);
	}
	
	@Override
	public void applyStyles(StyleToken[] token1, StyleTable table, Handler2 cmd) {
		CellRegionHelper.applyStyles(token1,table,cmd);
	}

	@Override
	public ActionList createLayoutPart(SheetModel2 sender, int id1, int id2, int mx, int my, boolean inline, boolean base, boolean sizing){
		return RangeShifter.createShiftCommand(this,sender,id1,id2,mx,my,inline,base,sizing);
	}

	@Override
	public Vector getRangeList(String namestr, boolean flag) {
		return RangeHelper.listReferences(this, namestr, flag);
	}

	@Override
	public String resolveText(String namestr) {
		return RangeHelper.normalizeReference(this,namestr);
	}

	@Override
	public void applyAction(AppContext2 context, String action, int cx, int cy,
			int mx, int my, int z) {
		RangeHelper.selectRange(context, action, cx, cy, mx, my, z);
	}

	@Override
	public boolean showDialog(String namestr, Frame frame) {
		return new RangeHelper(this).applyInput(namestr, frame);
	}

	@Override
	public SheetView getSheetModel() {
		return getWorkbook() != null && getAppContext() != null
				? getAppContext().getSheetView() : null;
	}

	@Override
	public void notifyCellChange(SpreadsheetView dataSource,
			SheetModel2 cell, int cx0, int cy0, int cx1, int cy1) {
		RecalcController.applyRect(dataSource, cell,
				cx0,cy0,cx1,cy1);
	}

	@Override
	public void addListener(SpreadsheetView dataSource) {
		RecalcController.applyAllSheetCells(dataSource);
	}

	@Override
	public void removeListener(SpreadsheetView dataSource) {
		RecalcController.applyAdjustCells(dataSource);
	}

	@Override
	public void clearDocumentCache(AppContext2 context) {
		RecalcController.applyOpenNatural(this);
	}

	@Override
	public Vector getListeners(SpreadsheetView list, boolean flag) {
		return isReady() ? RecalcController.collectReachable(list, flag) : null;
	}

	@Override
	public void releaseItems(Vector list) {
		RecalcController.applyVectorChange(list);
	}

	@Override
	public void setItemValue(AppContext2 context, Object key, String source, int cx,int cy, int sx,
			Object value) {
		RecalcController.applyValue(context,key,source, cx,cy,sx,value);
		
	}

	@Override
	public void unregisterListener(SpreadsheetView list) {
		RecalcController.applyNaturalOrder(list);
		
	}

	@Override
	public void pushUndoStep(SpreadsheetView list, int v) {
		CellOverlaySet.showWarning(list, v);
	}

	@Override
	public void flushChanges() {
		CellOverlaySet.reset();
	}

	@Override
	public void endBatch() {
		CellOverlaySet.resetWarning();
	}

	@Override
	public boolean isReadOnly() {
		return fullRecalc;
	}
	
	public void setReadOnly(boolean v) {
		this.fullRecalc = v;
	}

	@Override
	public Object getCellValue(SheetModel2 key, CellRange source, int type) {
		return getCellValueFor(key, source, null, type, true);
	}

	@Override
	public Object getCellValueChecked(SheetModel2 key, CellRange source, int type, boolean flag) {
		return getCellValueFor(key, source, null, type, flag);
	}

	@Override
	public Object getCellValueWithData(SheetModel2 key, CellRange source, Object value, int type) {
		// A null source becomes a null range array rather than an array holding null.
		return getValues(new SheetModel2[]{key}, source!=null?new CellRange[]{ source}:null,
				value, type, true);
	}

	@Override
	public Object getCellValueFor(SheetModel2 key, CellRange source, Object value, int type, boolean autoPreserve) {
		return getValues(new SheetModel2[]{key}, source!=null?new CellRange[]{ source}:null,
				value, type, autoPreserve);
	}

	@Override
	public Object getCellValues(SheetModel2[] key, CellRange[] source, int type) {
		return getValues(key, source, null, type, true);
	}

	@Override
	public Object getCellValuesChecked(SheetModel2[] key,
			CellRange[] source, int type, boolean flag) {
		return getValues(key, source, null, type, flag);
	}

	@Override
	public Object getValuesWithData(SheetModel2[] key, CellRange[] source, Object value, int type) {
		return getValuesCore(key,source,null,null,value,type,true);
	}
	
	@Override
	public Object getValues(SheetModel2[] key,
			CellRange[] source, Object value, int type, boolean autoPreserve) {
		return getValuesCore(key,source,null,null,value,type,autoPreserve);
	}

}
