package emo.ss1;

import app.calc.formula.update.FormulaWriter;
import sheet.edit.CompoundEdit;
import app.props.ErrorValue;
import app.dalsavia.AppState;
import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.bitset.RangeIterator;
import app.layout.CellStyleHelper;
import app.layout.RangeStyler;
import app.task.CellRangeUndo;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.edit.chart.ChartEditor;
import app.sheet.paste.ClipItemFactory;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.style.StyleRecordAdapter;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetFormulaHelper;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.util.Vector;

public class ChartPreviewModel extends SheetModelBase
							   implements Disposable,SpreadsheetView,Runnable
{
    Document2 document;
    private DoorData docAttributes;

    private Vector items=new Vector(0,1);
	private Vector dependentItems;

	private SheetModel2 activeCell;
	private LayoutSettings[] itemStates;
	public CellStyle2 baseStyle;
	private CellStyle2 cachedBounds;
	private int[] rowHeights;
	private int[] colWidths;
	private AppState cellStyle;
	public int activeIndex2=-1;
	private int currentIndex;
	private byte stateFlags;
	private ChartEditor chartEditor;

	private ChangeListener2 adapter;

	boolean busy;
	private boolean attached;

    @Override
    public boolean mergeCells(SheetModel2 sheet,CellRange range){
		AppContext2.setBusy(true);
		// Paused state is saved, cleared for the operation, and restored in finally, so early
		// returns and exceptions also restore it.
		boolean paused=isPaused();
		setPaused(false);
    	boolean undo=false;
    	try{
			if(sheet==null)
				return undo;
			Object conflict=findRangeConflict(sheet, range, 41, true);
			if(conflict != null) {
				return undo;
			}

			// Ranges that span are refused with a message before any merge manager is created.
			if(range.isSpanning()){
				MessageBox.show("w11553");
				return undo;
			}
			MergeRegionManager mc=(MergeRegionManager)sheet.getExtension(2);
			if(mc==null){
				mc=new MergeRegionManager(sheet);
			}
			CompoundEdit edit=new CompoundEdit();
			undo=mc.mergeSameValueCells(sheet, range,edit);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			ClipItemFactory.notifyChanged(getAppContext());
			FormulaWriter.markChanged(getAppContext(), false);
    	} finally{
			setPaused(paused);
			AppContext2.setBusy(false);
		}
		return undo;
	}
    
    @Override
    public void mergeCellRange(SheetModel2 sheet,CellRange range){
    	if(sheet==null)
			return;
		AppContext2.setBusy(true);
		boolean paused=isPaused();
		setPaused(false);
		try{
			MergeRegionManager mc=(MergeRegionManager)sheet.getExtension(2);
			if(mc==null){
				mc=new MergeRegionManager(sheet);
			}
			// Batching stays on during the checks; every early return before setBatching(false)
			// leaves the manager in batching mode.
			mc.setBatching(true);
			Object conflict=findRangeConflict(sheet, range, 41, true);
			if(conflict != null) {
				return;
			}
			if(range.isSpanning()){
				MessageBox.show("w11553");
				return;
			}
			// Cells holding storage objects or error values stop the merge with a message before
			// anything is changed.
			for(int row=range.getStartRow();row<range.getEndRow()+1;row++)
				for(int col=range.getStartColumn();col<range.getEndColumn()+1;col++){
					Object o=sheet.getCellObject(row, col);
					if((o instanceof SheetStorage)||(o instanceof ErrorValue)){
						MessageBox.show("w12065");
						return;
					}
				}
			CellRange ranges[] = new CellRange[] { range };
			Object array = sheet.getLayer(true).findConflict(ranges, false, true);
			if (array != null)
				return;
			mc.setBatching(false);
			DoorStateCache.clearRecords(this);
			if(adapter != null)
				adapter.onChanged();
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
			int startCol=range.getStartColumn();
			int endCol=range.getEndColumn();
			CellStyle2 newStyle=sheet.getCellStyleAt(startRow, startCol);
			if(newStyle==null)
				newStyle=new CellStyle2(getAppContext());
			// The top-left cell's style is cloned, so setting the merge type does not change the
			// shared style object.
			newStyle=(CellStyle2) newStyle.clone();
			CompoundEdit edit=new CompoundEdit();
			edit.add(new CellRangeUndo(sheet, startRow, startCol, startRow, startCol));
			newStyle.setMergeType(1);
			mc.setMergeText(sheet, range, edit);
			RangeStyler.applyStyle(this,sheet,startRow,startCol,endRow,endCol,newStyle, edit);
			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			ClipItemFactory.notifyChanged(getAppContext());
			FormulaWriter.markChanged(getAppContext(), false);
		}finally {
			setPaused(paused);
			AppContext2.setBusy(false);
		}
	}
    
    @Override
    public void applyMergeStyle(SheetModel2 sheet,Vector ranges){
    	boolean flag=true;
    	boolean b=false;
    	for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			// 1048575 is the last row index, so a range ending there covers whole columns and is
			// handled through column styles instead of cell styles.
			if(range.getEndRow()==1048575)
				b=true;
		}
    	for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
		    int startCol=range.getStartColumn();
		    int endCol=range.getEndColumn();
		    // If any range covers whole columns, every range is checked by its column styles.
		    if(b){
		    	for(int col=startCol;col<endCol+1;col++){
		    		CellStyle2 style=sheet.getColumnStyle(col);
		    		if(style==null){
		    			flag=false;
		    			break;
		    		}
		    		// Merge type 6 is applied only if some cell or column is not already merged
		    		// with type 6; when all of them are, the ranges are switched back to type 0.
		    		if(!style.merged||style.mergeType!=6){
		    			flag=false;
		    			break;
		    		}
		    	}
		    	if(!flag)
		    		break;
		    }
		    else{
		    	for(int row=startRow;row<endRow+1;row++){
			    	for(int col=startCol;col<endCol+1;col++){
			    		CellStyle2 style=sheet.findCellStyle(row, col);
			    		if(style==null){
			    			flag=false;
			    			break;
			    		}
			    		if(!style.merged||style.mergeType!=6){
			    			flag=false;
			    			break;
			    		}
			    	}
		    		if(!flag)
		    			break;
		    	}
		    }
		}
    	if(!flag){
    		CompoundEdit edit=new CompoundEdit();
    		for (int i = 0; i < ranges.size(); i++)
    		{
    			CellRange range=(CellRange)ranges.get(i);
    			int startRow=range.getStartRow();
    			int endRow=range.getEndRow();
    		    int startCol=range.getStartColumn();
    		    int endCol=range.getEndColumn();
		    	if(endRow==1048575){
		    		SheetFlags sheetFlags=getFormatter();
					edit.add(new CellRangeUndo(sheet, startRow, startCol, endRow, endCol));
					for(int col=startCol;col<endCol+1;col++){
						CellStyle2 style=sheet.getColumnStyle(col);
						if(style==null)
							style=new CellStyle2(getAppContext());
						style.setMergeType(6);
						sheet.setColumnStyle(col,sheetFlags.indexOfStyle(style));
					}
		    	}
				else{
					for(int row=startRow;row<endRow+1;row++)
				    	for(int col=startCol;col<endCol+1;col++){
				    		CellStyle2 style=sheet.getCellStyleAt(row, col);
				    		if(style==null)
								style=new CellStyle2(getAppContext());
				    		style.setMergeType(6);
							RangeStyler.applyStyle(this, sheet, row, col, row, col, style, edit);
				    	}
		    	}
    		}
    		// The edit is applied before end is called, unlike the merge methods, which end it
    		// first.
    		SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
    		edit.end();
    		return;
    	}
    	CompoundEdit edit=new CompoundEdit();
		for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range=(CellRange)ranges.get(i);
			int startRow=range.getStartRow();
			int endRow=range.getEndRow();
		    int startCol=range.getStartColumn();
		    int endCol=range.getEndColumn();
			if(endRow==1048575){
				SheetFlags sheetFlags=getFormatter();
				edit.add(new CellRangeUndo(sheet, startRow, startCol, endRow, endCol));
				for(int col=startCol;col<endCol+1;col++){
					CellStyle2 style=sheet.getColumnStyle(col);
					if(style==null)
						style=new CellStyle2(getAppContext());
					style.setMergeType(0);
					sheet.setColumnStyle(col,sheetFlags.indexOfStyle(style));
				}
			}
			else{
				for(int row=startRow;row<endRow+1;row++)
			    	for(int col=startCol;col<endCol+1;col++){
			    		CellStyle2 style=sheet.getCellStyleAt(row, col);
			    		if(style==null)
							style=new CellStyle2(getAppContext());
			    		style.setMergeType(0);
						RangeStyler.applyStyle(this, sheet, row, col, row, col, style, edit);
			    	}
			}
		}
		SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
		edit.end();
	}
    
    /**
	 * 撤销合并单元格。
	 */
	@Override
	public Object applyToSelection(){
		return applyToCells(getSelectedCells(),
			getActiveSheetRanges(), true);
	}
    
    @Override
    public Object applyToCells(SheetModel2[] sheets,CellRange[] conflicts,boolean noStyle){
		AppContext2.setBusy(true);
		try {
			Object result;
			// A non-null result from the checks is returned as is, and no merge is removed.
			if((result=getValues(sheets, conflicts, true, 41, noStyle))!=null){
				return result;
			}

			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			// Sheets are processed from last to first, and the first non-null result from a
			// manager stops the loop before the edit is ended or sent.
			for(int i = sheets.length - 1; i >= 0; i--) {
				MergeRegionManager mgr = (MergeRegionManager)sheets[i].getExtension(2);
				if(mgr == null) {
					mgr = new MergeRegionManager(sheets[i]);
				}
				Object temp = mgr.tryRemoveMerges(conflicts, noStyle, edit);
				if(temp != null)
					return temp;
			}
			// The change is sent before the edit is applied and broadcast after it, with the same
			// code character.
			CellSyncSender.sendPlainVectors(this, String.valueOf(')'), getCellIndices(),
				getActiveSheetRows(), null, null);

			edit.end();
			SheetFormulaUtil.applyToSheet(edit,this,"合并单元格");
			CellSyncSender.broadcastIntsVectors(this, String.valueOf(')'), getCellIndices(),
				getActiveSheetRows(), null);
			FormulaWriter.commitChanges(getAppContext());
		} finally {
			AppContext2.setBusy(false);
		}
		return null;
	}

	@Override
	public boolean unmergeRanges(CellRange[] ranges,boolean removeStyle){
		return unmergeCells(getSelectedCells(),ranges,removeStyle);
	}

	@Override
	public boolean unmergeCells(SheetModel2[] sheets,CellRange[] array,boolean noStyle){
		AppContext2.setBusy(true);
		boolean paused = isPaused();
		setPaused(false);
    	try {
			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			CellSyncSender.sendPlainVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null, null);

			removeMergeRegions(sheets, array, noStyle, edit);

			// The change listener is disposed before the edit ends; restoreMergeCells does not do
			// this.
			getChangeListener().dispose();
			edit.end();
			// An edit that recorded nothing returns false, so no undo step, notification or
			// broadcast happens.
			if(edit.isEmpty())
				return false;
			else
				SheetFormulaUtil.applyFormulaUsingArray(getAppContext(),edit,"取消单元格合并",
					document.getTitle(),sheets);
			
			ClipItemFactory.notifyChanged(getAppContext());

			CellSyncSender.broadcastIntsVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null);
			FormulaWriter.rollbackChanges(getAppContext());
		} finally {
			setPaused(paused);
			AppContext2.setBusy(false);
		}
		return true;
	}
	
	@Override
	public void removeMergeRegions(SheetModel2[] sheets,CellRange[] array,boolean noStyle,CompoundEdit edit){
		if(sheets == null)
			return;
		for(int i=0; i < sheets.length; i++) {
			SheetModel2 sheet = sheets[i];
			// Sheets without a merge extension get a new manager so that the removal still runs on
			// them.
			MergeRegionManager mc = (MergeRegionManager) sheet.getExtension(2);
			if(mc == null) {
				mc = new MergeRegionManager(sheet);
			}
			mc.removeMergeRects(array, noStyle, edit);
		}
		ClipItemFactory.notifyChanged(getAppContext());
	}
	
	@Override
	public boolean restoreMergeRanges(CellRange[] array,boolean noStyle){
		return restoreMergeCells(getSelectedCells(),array,noStyle);
	}
	
	@Override
	public boolean restoreMergeCells(SheetModel2[] sheets,CellRange[] array,boolean noStyle){
		AppContext2.setBusy(true);
		boolean paused = isPaused();
		setPaused(false);
    	try {
			if(sheets == null)
				return false;
			CompoundEdit edit = new CompoundEdit();
			CellSyncSender.sendPlainVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null, null);

			addMergeRegions(sheets, array, noStyle, edit);
			
			edit.end();
			if(edit.isEmpty())
				return false;
			else
				SheetFormulaUtil.applyFormulaUsingArray(getAppContext(),edit,"取消单元格合并",
					document.getTitle(),sheets);
			
			ClipItemFactory.notifyChanged(getAppContext());

			CellSyncSender.broadcastIntsVectors(this, String.valueOf('*'),
				getIndices(sheets), getActiveSheetRows(), null);
			FormulaWriter.rollbackChanges(getAppContext());
		} finally {
			setPaused(paused);
			AppContext2.setBusy(false);
		}
		return true;
	}
	
	@Override
	public void addMergeRegions(SheetModel2[] sheets,CellRange[] array,boolean noStyle,CompoundEdit edit){
		if(sheets == null)
			return;
		for(int i=0; i < sheets.length; i++) {
			SheetModel2 sheet = sheets[i];
			MergeRegionManager mc = (MergeRegionManager) sheet.getExtension(2);
			if(mc == null) {
				mc = new MergeRegionManager(sheet);
			}
			mc.addMergeRects(array, noStyle, edit);
		}
		ClipItemFactory.notifyChanged(getAppContext());
	}

	@Override
	public int getMaxRows(){
		return getActiveSheet().getMaxRows();
	}
	
	@Override
	public int getMaxColumns(){
		return getActiveSheet().getMaxColumns();
	}

	public LayoutSettings findOrCreateView(int code)
	{
		int size=0;
		byte b=SheetUtils.getRowLimitType(code);
		int mode;
		if(itemStates!=null){
			LayoutSettings[] views=itemStates;
			size=views.length;
			for(int i = 0; i < size; ++i)
			{
				if(code == views[i].getCode())
				{
					currentIndex=code;
					//同步sheet的当前索引
					if(b == 0)
					{
						int count=items.size();
						while(count --> 0)
							((SheetModel2)items.get(count)).setCurrentIndex(code);
					}
					return views[i];
				}
			}

			// No layout with this code exists yet, so the array grows by one and the new entry
			// goes into the last slot, index size.
			itemStates=new LayoutSettings[size+1];
			System.arraycopy(views, 0, itemStates, 0, size);

			if(b == 0)
			{
				SheetModel2 m=this.getSheetByRegion(code);
				mode=(m == null)?this.getActiveId():m.getSheetId();
				// Sheet ids at or above 465537 are replaced by the id of the first sheet in items,
				// so the new layout never points at such an id; this assumes items is not empty.
				if(mode>=465537)
				{
					SheetModel2 baseModel=(items!=null? (SheetModel2)items.get(0):null);
					if(baseModel!=null)
						mode=baseModel.getSheetId();
				}
			}
			else
				mode=code;
		}
		else{
			itemStates=new LayoutSettings[1];
			// When there are no layouts yet, a row-limit type of 0 starts in mode 1 and any other
			// type uses the code itself as its mode.
			mode=(b == 0)?1:code;
		}

		itemStates[size]=new LayoutSettings(this);
		itemStates[size].setCode(code);
		itemStates[size].setMode(mode);
		itemStates[size].setValues(new int[]{indexOfSheetById(mode)});
		// Every new layout starts with a ratio of 0.618; setLayoutRatio later changes only the
		// current layout.
		itemStates[size].setRatio(0.618);

		if(b == 0)
		{
			int count=items.size();
			while(count --> 0)
				((SheetModel2)items.get(count)).setCurrentIndex(code);
		}
		else if(b == 10 && dependentItems != null)
		{
			int count=dependentItems.size();
			while(count --> 0)
			{
				SheetModel2 item=(SheetModel2)dependentItems.get(count);
				if(item.getSheetId() == code)
				{
                    item.setCurrentIndex(code);
					break;
				}
			}
		}
		setCurrentIndex(code);
		applyLayout();
		return itemStates[size];
	}
    
    @Override
    public void removeLayout(int code)
    {
    	Object[] viewArr=itemStates;
		if(viewArr==null)
			return;
		int size=viewArr.length;
		if(size==0)
			return;
		int pos=0;
		for(;pos<size;++pos)
		{
			if(code == ((LayoutSettings)viewArr[pos]).getCode())
			{
				// The layout's slot is reset before the entry leaves the array, while its slot can
				// still be read.
				resetLayout(0, ((LayoutSettings)viewArr[pos]).getSlot());
				break;
			}
		}
		if(pos>=size)
			return;
		
		// Removal copies the entries before and after pos into an array one shorter; for example,
		// size 4 and pos 1 keep entries 0, 2 and 3.
		LayoutSettings[] states=new LayoutSettings[size-1];
		System.arraycopy(viewArr, 0, states, 0, pos);
		System.arraycopy(viewArr, pos+1, states, pos, size-pos-1);
		itemStates=states;
        if(items!=null)
		{
			int count=items.size();
			while(count --> 0)
				((SheetModel2)items.get(count)).removeLayoutIndex(code);
        }
    
    }
    
	private void relinkViews(int[] possible,int value){
		if(itemStates==null)
			return;
		int size=itemStates.length;
		// Each layout whose mode matches any value in possible is moved to value; the inner break
		// stops after the first match per layout.
		for(int i = size-1; i >= 0; i--) {
			int mode =itemStates[i].getMode();
			for(int j = possible.length - 1; j >= 0; j--) {
				if(mode == possible[j]) {
					itemStates[i].setMode(value);
					break;
				}
			}
		}
	}
    
    @Override
    public void changeLayoutCode(int code,int item){
        Object[] array=itemStates;
		if(array==null)
			return;
		int size=array.length;
		for(int i=0;i<size;i++)
		{
			if(code==((LayoutSettings)array[i]).getCode())
			{
				((LayoutSettings)array[i]).setCode(item);
				// If the renamed layout is the current one, the current index follows it so
				// findCurrentView still finds it.
				if(currentIndex==code)
					setCurrentIndex(item);
				break;
			}
		}

		int count=items.size();
		while(count-->0)
		{
			AttributeTable[] attributes=(AttributeTable[])((SheetModel2)items.get(count)).getAttributeTables();
			// In each sheet only the first attribute table that targets the old code is
			// retargeted.
			for(int j=0;j<attributes.length;j++)
			{
				if(attributes[j].getTargetCode()==code)
				{
					attributes[j].setTargetCode(item);
					break;
				}
			}
		}
    }
    
    public LayoutSettings[] getViewsFor(SheetModel2 m){
		// Completeness is checked only for sheets with ids below 100000, and its result is not
		// used; the array is returned either way.
		if(itemStates!=null&&m.getSheetId() < 100000){
			ensureViewsComplete();
		}
		return itemStates;
	}
    
    @Override
    public LayoutSettings[] getLayouts(){
    	return itemStates;
    }
    
    private boolean ensureViewsComplete()
	{
		LayoutSettings views[]=itemStates;
		int size=views.length;
		while(size-- > 0)
		{
			// A null entry stops the check early, because the sheet loop below assumes the layouts
			// are fully built.
			if(views[size] == null)
			{
				return false;
			}
		}

		size=items.size();
		while(size --> 0)
		{
			SheetModel2 item=(SheetModel2)items.get(size);
			//sheet缺少当前视窗的属性表时返回
			if(item!=null&&item.getSheetId()>0&&
					this.lookupValue(0, 1, 8)!=null
                    && item.getAttributeTable(currentIndex) == null)
            {
				return false;
			}
		}
		return true;
	}
    
    private LayoutSettings findCurrentView()
	{
		if(itemStates==null)
			return null;
		int size=itemStates.length;
		for(int i=0;i<size;++i)
		{
			if(itemStates[i].getCode()==currentIndex)
				return itemStates[i];
		}

		return null;
    }

    public void replaceView(LayoutSettings view)
    {
		int size=itemStates.length;

		while(size --> 0)
		{
			if(itemStates[size].getCode() == view.getCode())
			{
				// The replacement takes over the old entry's slot so that slot-based lookups keep
				// pointing at the same position.
				view.setSlot(itemStates[size].getSlot());
				itemStates[size]=view;
				break;
			}
		}
		// The loop counts down to -1 only when no layout has the view's code; in that case the
		// view is dropped and the active sheet gets an error code instead.
		if(size<0)
		{
			SheetModel2 activeModel=this.getActiveSheet();
			 if(activeModel!=null)
				activeModel.setErrorCode(0x22000000);
		}
	}
    
    @Override
    public LayoutSettings findLayout(int code)
	{
		if(code==-1)
			code=currentIndex;
		if(itemStates!=null)
		{
			int size=itemStates.length;
			for(int i=0;i<size;++i)
			{
				if(itemStates[i]!=null&&itemStates[i].getCode()==code)
					return itemStates[i];
			}
			return null;
		}
		else
			return null;
	}
    
    @Override
    public void setLayoutRatio(double ratio){
        LayoutSettings view=findCurrentView();
		if(view!=null){
			view.setRatio(ratio);
		}
	}
    
    @Override
    public AppState getAppState(){
		return cellStyle;
	}
    
    public SheetFlags sheetView, alternateFormatter;
	@Override
	public SheetFlags getFormatter(){
		// With settings version 2, a sheet that is attached or locked uses sheetView; every other
		// case builds the style-record adapter once and reuses it.
		if(document!=null&&document.getSettings()!=null&&document.getSettings().getVersion()==2) {
			SheetModel2 sheet = getActiveSheet();
			if(sheet != null && (attached || sheet.isLocked()) )
				return sheetView;
			else {
				if(alternateFormatter == null) {
					alternateFormatter = new StyleRecordAdapter(this, docAttributes);
				}
				return alternateFormatter;
			}
		} else {
			return sheetView;
		}
	}
	public SheetFlags getDefaultFormatter(){
		return sheetView;
	}
	public SheetFlags getAlternateFormatter(){
		if(alternateFormatter == null)
			alternateFormatter = new StyleRecordAdapter(this, docAttributes);
		return alternateFormatter;
	}
    
    private void initEditorModule(){
		if((stateFlags & 8)!=0)
			return;
		stateFlags|= 8;
		ActionTarget2.refresh(getAppContext());
		int fileVer=cellStyle.getSetting(0);
		// Files with setting below 39 only get an editor here when the first data block has
		// columns; otherwise the whole method stops before the second data block is checked.
		if(fileVer<39){
			if(SheetUtils.getLastColumn(docAttributes, 16)<=0){
				return;
			}
			chartEditor=new ChartEditor(this);
			chartEditor.initialize();
		}
		// A second data block with fewer than two rows means there is nothing to load, so the
		// editor may stay null and the lookup methods fall back to their empty results.
		DoorData model=getDataAt(600007);
		if(SheetUtils.getLastRow(model)<2){
			return;
		}
		if(chartEditor==null)
			chartEditor=new ChartEditor(this);
		// Files with setting below 40 are upgraded before loading; a file at 39 or lower can
		// therefore be both initialized and upgraded in one call.
		if(fileVer<40)
			chartEditor.upgrade();
		chartEditor.load();
	}
    
    @Override
    public Object getCellValue(int formulaId, int row, int col)
	{
		return getCellValueAt(formulaId, -1, row, col);
	}

	@Override
	public Object getCellValueAt(int formulaId, int index, int row, int col)
	{
		// Without an editor, lookups return the empty result, four empty names, null arrays or -1
		// instead of creating one.
		if(chartEditor == null)
			return CellStyleHelper.EMPTY_RESULT;
		return chartEditor.getValue(formulaId, index, row, col);
	}

	@Override
	public SheetFormulaHelper getSheetHelper()
	{
		return chartEditor;
	}

	@Override
	public SheetFormulaHelper getOrCreateSheetHelper()
	{
		if(chartEditor == null)
			chartEditor = new ChartEditor(this);
		return chartEditor;
	}

	@Override
	public int resolveNameOf(String actualName, String givenName, String name, String index)
	{
		 if(chartEditor == null)
			 chartEditor = new ChartEditor(this);
		 return chartEditor.resolve(getAppContext(), actualName, givenName, name, index);
	}

	@Override
	public String[] getNamesFor(int index)
	{
		if(chartEditor == null)
			return new String[] {"", "", "", ""};
		return chartEditor.getNames(index);
	}
    
    @Override
    public boolean containsItem(SpreadsheetView item, SheetModel2 m)
	{
        return (chartEditor!=null? chartEditor.contains(item,m):false);
	}

	@Override
	public void setItemVisible(SpreadsheetView item, boolean visible)
	{
		if(chartEditor != null)
			chartEditor.setItemVisible(item, visible);
	}
    
    @Override
    public void closeHelper()
    {
        if(chartEditor!=null)
        {
        	// The editor is closed and reset but the field keeps its reference, so later calls
        	// reuse the same object.
        	chartEditor.close();
            chartEditor.reset();
        }
    }
    
    @Override
    public Object[][] getCellValues(int formulaId, int startRow, int endRow, int startCol, int endCol)
	{
		if(chartEditor == null)
			return null;
		return chartEditor.getValues(formulaId, startRow, endRow, startCol, endCol);
	}

	@Override
	public RangeIterator getRangeIterator(int formulaId, int startRow, int endRow, int startCol, int endCol)
	{
		return getRangeIteratorAt(formulaId, -1, -1, startRow, endRow, startCol, endCol);
	}

	@Override
	public RangeIterator getRangeIteratorAt(int formulaId, int index, int oriRow, int startRow, int endRow, int startCol, int endCol){
		if(chartEditor == null)
			return null;
		return chartEditor.getRange(formulaId, index, oriRow, startRow, endRow, startCol, endCol);
	}

	@Override
	public int getRangeIndex(int row, int col)
	{
		if(chartEditor == null)
			return -1;
		return chartEditor.getRangeIndex(row, col);
	}

}
