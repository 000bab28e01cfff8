/*
 * Stores dependent-range entries for each worksheet and keeps the cells inside those ranges up to
 * date. Each entry is saved as a nine-int array in the sheet view's door value records, and the
 * record indexes sit in an int[] attribute under INDEX/KEY. loadRefMap rebuilds a HashMap keyed by
 * buildRefKey from them, and storeRefs writes a whole map back, replacing what was there. The
 * editing helpers load a map, change a copy, store it through applyRefs and return a
 * RangeRestoreAction holding the before and after maps. applyRefChange recomputes a range by
 * feeding header values into its source cell or cells, recalculating silently and copying the
 * result into the body. An instance registered on one sheet answers fetchValue checks before edits
 * and adds undo records in applyStyle.
 */
package app.sheet.edit2;

import game.commonkit.ColorUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.layout.CellStyleHelper;
import app.props.ErrorValue;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.sheet.paste.CellRegionHelper;
import app.sheet.edit2.paste.SheetCells;
import app.sheet.event.RangeHelper;
import app.sheet.calc.RecalcController;
import app.sheet.calc.FormulaRecalc;
import formula.eval.CellDrawing;
import sheet.formula.text.DependentEntry;
import sheet.formula.text.RefItem;
import sheet.formula.text.token.FormulaToken;
import app.doc.model.TextRun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 管理一张工作簿中所有工作表中的引用关系。
 */
public class RefCache extends SheetEventAdapter {
	
	/**
	 * Shared by every instance and every static helper. It starts from SheetFormulaUtil.getLevel()
	 * == 0 and changes only through setCompatMode. When true, insertRefs and insertRefsRect apply
	 * the new map at once, and refreshIfCompat and syncIfCompat do a full refresh.
	 */
	static boolean compatMode = SheetFormulaUtil.getLevel( ) == 0;

	/**
	 * The worksheet this listener was registered on. The instance checks and the paste helpers
	 * read it, so none of them may run after dispose sets it to null.
	 */
	private SheetModel2 sheet;
	/**
	 * Taken from the sheet's view in the constructor. It is passed to DoorStateCache and
	 * CellRegionHelper by the instance checks.
	 */
	private AppContext2 context;
	
	/**
	 * 引用错误的显示文本
	 */
	private static final String REF_ERROR = "#REF!";
	
	/**
	 * 引用项的类型
	 */
	static final int TYPE_MOVE = 1;
	
	/**
	 * One buffer reused by every call to buildRefKey. Reusing it is why buildRefKey is
	 * synchronized, so any other code touching it must also hold the class lock.
	 */
	private static StringBuffer keyBuffer = new StringBuffer( 50 );
	
	/**
	 * 导入时暂存待应用的引用对象。
	 */
	private static HashMap pendingRefs = new HashMap( );
	
	/**
	 * 引用记录在工作表属性中的索引
	 */
	private static final int INDEX = 210;
	
	/**
	 * 引用记录在工作表属性中的键
	 */
	private static final int KEY = 14;
	
	/**
	 * 获取监听器的类型。
	 */
	@Override
	public int getLayoutMode( ) {
		// storeRefs looks up an existing cache with sheet.getOperations(9), so this value and that
		// argument must stay equal, or every store would register a fresh RefCache.
		return 9;
	}
	
	/**
	 * 构造函数。
	 * @param sheet 工作表
	 */
	public RefCache( SheetModel2 sheet ) {
		this.sheet = sheet;
		// The context comes from the sheet's own view, not from a caller, so the listener uses the
		// application context of the sheet it watches.
		this.context = sheet.getSheet( ).getAppContext( );
		// Registering here is what lets getOperations(9) find this object and lets it receive
		// CalcEvents. storeRefs relies on this when it creates an instance without keeping the
		// reference.
		sheet.addOperations( this );
	}
	
	/**
	 * 设置引用缓存是否处于兼容模式下。开启兼容模式时先刷新目标工作簿中的引用。
	 * @param view 目标工作簿
	 * @param compat 是否为兼容模式
	 */
	public static void setCompatMode( SpreadsheetView view, boolean compat ) {
		// The helper is called only when compat goes from false to true, and it is called before
		// the flag below is assigned.
		if ( compat && !compatMode ) {
			refreshIfCompat( view );
		}
		// Assigned on every call, whether or not a refresh ran.
		compatMode = compat;
	}
	
	/**
	 * 空实现。
	 * @param context 上下文
	 * @param ignore 是否忽略
	 */
	public static void ignoreState( AppContext2 context, boolean ignore ) {
	}
	
	/**
	 * 收集工作表中所有引用的区域，没有引用时返回null。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @return RefItem[]引用对象数组列表
	 */
	public static RefItem[ ] collectRefs( AppContext2 context, String sheetName, int sheetId ) {
		// loadRefMap returns an empty map, never null, when the document, sheet or index attribute
		// is missing. This single size check therefore covers all of those cases.
		HashMap map = loadRefMap( context, sheetName, sheetId );
		int size = map.size( );
		if ( size == 0 ) {
			return null;
		}

        ArrayList result = new ArrayList( 3 );
        Map.Entry entry;
        DependentEntry ref;
		Set entrySet = map.entrySet( );
		for ( Iterator iterator = entrySet.iterator( ); iterator.hasNext( ); ) {
			entry = ( Map.Entry ) iterator.next( );
			ref = ( DependentEntry ) entry.getValue( );
			// Only the bounds are copied into the RefItem. Every item gets TYPE_MOVE, whatever
			// type the stored entry has, and the source and destination coordinates are dropped.
			result.add( new RefItem( TYPE_MOVE, ref.getStartRow( ), ref.getStartCol( ), ref.getEndRow( ), ref.getEndCol( ) ) );
		}
		// The order follows HashMap iteration, not position on the sheet, so callers should not
		// rely on it.
		return ( RefItem[ ] ) result.toArray( new RefItem[ result.size( ) ] );
	}
	
	/**
	 * 获取工作表中所有引用的区域
	 * @param context
	 * @param sheetName
	 * @param sheetId
	 * @return
	 */
	public static CellRange[ ] collectRefRanges( AppContext2 context, String sheetName, int sheetId ) {
		// Unlike collectRefs, this returns an empty array rather than null when the sheet has no
		// entries.
		ArrayList list = new ArrayList( 3 );
		HashMap map = loadRefMap( context, sheetName, sheetId );
		int size = map.size( );
		if ( size > 0 ) {
			Map.Entry entry;
			DependentEntry ref;
			Set entrySet = map.entrySet( );
			for ( Iterator iterator = entrySet.iterator( ); iterator.hasNext( ); ) {
				entry = ( Map.Entry ) iterator.next( );
				ref = ( DependentEntry ) entry.getValue( );
				list.add( new CellRange( ref.getStartRow( ), ref.getStartCol( ), ref.getEndRow( ), ref.getEndCol( ) ) );
			}
		}
		return ( CellRange[ ] ) list.toArray( new CellRange[ list.size( ) ] );
	}
	
	/**
	 * 获取某引用的引用编号
	 * @param context
	 * @param sheetName
	 * @param sheetId
	 * @param row  	 
	 * @param col  
	 * @return
	 */
	public static int getRefId( AppContext2 context, String sheetName, int sheetId, int row, int col  ) {
		HashMap map = loadRefMap( context, sheetName, sheetId );
		// loadRefMap keys entries by their start row and column, so row and col must be the
		// top-left corner of a range, or the lookup misses.
		String key = buildRefKey( sheetName, sheetId, row, col );
		if ( !map.containsKey( key ) ) {
			return -1;
		} else {
			// Returns the stored type of the entry (0, 1 or 2 as written by insertRefs and
			// insertRefsRect). It returns -1 when no entry starts at that cell.
			return ( ( DependentEntry ) map.get( key ) ).getType( );
		}
		
	}
	
	/**
	 * 用于在应用新的引用缓存时，清除上一缓存中维护的全部引用对象的编号。
	 * @param sheets 工作表视图
	 * @param sheetId 工作表索引号
	 */
	public static void clearPendingIndexes( SpreadsheetView sheets, int sheetId ) {
		// The attribute is the index array that storeRefs last wrote, one record index per stored
		// entry.
		int[ ] indexes = ( int[ ] ) sheets.getAttr( sheetId, INDEX, KEY );
		if ( indexes == null ) {
			return;
		}
		// Removes every record named in the array, walking from the last index to the first.
		for ( int i = indexes.length - 1; i >= 0; i-- ) {
			sheets.removeRecord( sheetId, indexes[ i ] );
		}
		// Clearing the attribute makes loadRefMap and collectAllRefs see no entries until
		// storeRefs sets the new index array.
		sheets.setAttr( sheetId, INDEX, KEY, null );
	}
	
	/**
	 * 替换工作表的引用缓存并重算公式。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param refs 被刷新的引用映射表
	 */
	public static void applyRefs( AppContext2 context, String sheetName, int sheetId, HashMap refs ) {
		// Always passes true, so the sheet is recalculated both before and after the store.
		storeRefs( context, sheetName, sheetId, refs, true );
	}
	
	/**
	 * 根据工作表名称获取对应的工作表视图。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @return SpreadsheetView 工作表视图
	 */
	static SpreadsheetView getSheet( AppContext2 context, String sheetName ) {
		// The result of findBinder is used without a null check. Callers must make sure the
		// document exists, which is why loadRefMap calls findBinder first.
		return context.getDocumentManager( ).findBinder( sheetName ).getActiveSheet( );
	}
	
	/**
	 * 将引用列表中的引用对象存储到指定的工作表中，该过程是替换原有的引用缓存。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param refs 被刷新的引用映射表
	 * @param syncFormulas 是否触发重算公式
	 */
	public static void storeRefs( AppContext2 context, String sheetName, int sheetId, HashMap refs, boolean syncFormulas ) {
		SpreadsheetView sheets = getSheet( context, sheetName );
		// Nothing is stored when the view or the sheet slot is missing. The caller gets no signal
		// of this, and any undo action it builds still refers to the maps it passed in.
		if ( sheets == null || sheets.getSheetInfo( sheetId ) == null ) {
			return;
		}
		SheetModel2 sheet = sheets.getSheetByIndex( sheetId );
		// The same lookup key as getLayoutMode. If no listener exists yet, the constructor below
		// registers one on the sheet.
		RefCache cache = ( RefCache ) sheet.getOperations( 9 );
		if ( cache == null ) {
			new RefCache( sheet ); //第一次插入引用时，监听器不存在，则会创建一个新的缓存
		}
		if ( syncFormulas ) {
			// The recalculation runs with false before the old records are cleared and with true
			// after the new ones are written. This sequence is kept when syncFormulas is set.
			FormulaRecalc.recalcSheetByName( context, sheetName, sheetId, false );
		}
		//在插入新缓存前清除已缓存的下标集
		clearPendingIndexes( sheets, sheetId );
		//插入缓存并记录其下标集
		DependentEntry entry;
		int[ ] values;
		Iterator iterator = refs.entrySet( ).iterator( );
		int size = refs.size( );
		// Sized from refs.size(), one slot per map entry.
		int[ ] indexes = new int[ size ];
		for ( int index = 0; iterator.hasNext( ); ) {
			entry = ( DependentEntry ) ( ( Map.Entry ) iterator.next( ) ).getValue( );
			if ( entry == null ) {
				continue;
			}
			// The fixed record layout is type, startRow, startCol, endRow, endCol, srcRow, srcCol,
			// destRow, destCol. loadRefMap and collectAllRefs read positions 0 to 8 in this same
			// order, so all three must change together.
			values = new int[ ] { entry.getType( ), entry.getStartRow( ), entry.getStartCol( ), entry.getEndRow( ), entry.getEndCol( ), 
				entry.getSrcRow( ), entry.getSrcCol( ), entry.getDestRow( ), entry.getDestCol( ) };
			// The record index returned here is the only handle kept for the stored values. It is
			// collected so the next clearPendingIndexes can remove them.
			indexes[ index++ ] = sheets.indexOfDoorValue( sheetId, new Object[ ] { values } );  
		}
		//记录数据元素的下标集
		sheets.setAttr( sheetId, INDEX, KEY, indexes );
		if ( syncFormulas ) {
			FormulaRecalc.recalcSheetByName( context, sheetName, sheetId, true );
		}
	}
	
	/**
	 * 删除指定位置的引用。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param row 要删除引用的行下标
	 * @param col 要删除引用的列下标
	 * @return ActionList 动作列表
	 */
	public static ActionList deleteRef( AppContext2 context, String sheetName, int sheetId, int row, int col ) {
		HashMap original = new HashMap( );
		HashMap dest = new HashMap( );
		HashMap refs = loadRefMap( context, sheetName, sheetId );
		// The original map is a shallow copy taken before the removal, and dest is taken after it.
		// Both share the same DependentEntry objects as refs.
		original.putAll( refs );
		String key = buildRefKey( sheetName, sheetId, row, col );
		// The key must be the top-left corner of the range. If no entry has it, the removal does
		// nothing, yet the map is still stored and an undo action is still returned.
		refs.remove( key );
		dest.putAll( refs );
		applyRefs( context, sheetName, sheetId, refs );
		// Holding both snapshots lets the action restore either state by storing the matching map.
		return new RangeRestoreAction( context, sheetName, sheetId, original, dest );
	}
	
	/**
	 * 移动引用。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param row 原始行
	 * @param col 原始列
	 * @param newRow 新的行
	 * @param newCol 新的列
	 * @return ActionList 动作列表
	 */
	public static ActionList moveRef( AppContext2 context, String sheetName, int sheetId, int row, int col, int newRow, 
			int newCol ) {
		//写入缓存前记录原始数据，用于重做和撤销操作
		HashMap original = new HashMap( );
		HashMap dest = new HashMap( );
		// original and dest both start as copies of the current map. Only dest is changed below,
		// so original stays valid for undo.
		HashMap refs = loadRefMap( context, sheetName, sheetId );
		original.putAll( refs );
		dest.putAll( refs );
		
		//移动之前获取原始请求数据
		String key = buildRefKey( sheetName, sheetId, row, col );
		String newKey = buildRefKey( sheetName, sheetId, newRow, newCol );
		// An entry must start at (row, col), or the get returns null and the cast call fails. The
		// clone keeps the entry shared with original unchanged.
		DependentEntry entry = ( DependentEntry ) ( ( DependentEntry ) refs.get( key ) ).clone( );
		//计算偏移量
		int offsetX = entry.getEndRow( ) - row;
		int offsetY = entry.getEndCol( ) - col;
		//重设引用
		entry.setStartRow( newRow );
		entry.setStartCol( newCol );
		entry.setEndRow( newRow + offsetX );
		// Only the bounds move. The source and destination cell coordinates of the entry stay as
		// they were.
		entry.setEndCol( newCol + offsetY );
		dest.remove( key );
		// If another entry already starts at the new corner, this put replaces it in dest.
		dest.put( newKey, entry );
		applyRefs( context, sheetName, sheetId, dest );
		return new RangeRestoreAction( context, sheetName, sheetId, original, dest ); 
	}
	
	/**
	 * 按相同的偏移量移动若干个引用。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param offsetX 横向偏移量
	 * @param offsetY 纵向偏移量
	 * @param cells 需要移动的单元格列表
	 * @return ActionList 动作列表
	 */
	public static ActionList moveRefs( AppContext2 context, String sheetName, int sheetId, int offsetX, int offsetY, 
			Vector cells ) {
		//写入缓存前记录原始数据，用于重做和撤销操作
		HashMap original = new HashMap( );
		HashMap dest = new HashMap( );
		HashMap refs = loadRefMap( context, sheetName, sheetId );
		original.putAll( refs );
		dest.putAll( refs );
		int[ ] cell;
		int size = cells.size( );
		//删除被移动的引用
		for ( int i = 0; i < size; i++ ) {
			cell = ( int[ ] ) cells.get( i );
			dest.remove( buildRefKey( sheetName, sheetId, cell[ 0 ], cell[ 1 ] ) );
		}
		int row;
		int col;
		String key;
		String newKey;
		DependentEntry entry;
		//移动之前获取原始请求数据
		for ( int i = 0; i < size; i++ ) {
			cell = ( int[ ] ) cells.get( i );
			row = cell[ 0 ];
			col = cell[ 1 ];
			// offsetX is added to the row and offsetY to the column. For example, with offsets 2
			// and -1, cell (5,4) moves to (7,3).
			int newRow = row + offsetX;
			int newCol = col + offsetY;
			key = buildRefKey( sheetName, sheetId, row, col );
			newKey = buildRefKey( sheetName, sheetId, newRow, newCol );
			// The entry is read from refs, which the loops never change, so each clone comes from
			// the state before the move even when keys overlap in dest. Every cell in the list
			// must be the top-left corner of an existing entry.
			entry = ( DependentEntry ) ( ( DependentEntry ) refs.get( key ) ).clone( );
			//计算偏移量
			int rowOffset = entry.getEndRow( ) - row;
			int colOffset = entry.getEndCol( ) - col;
			//重设引用
			entry.setStartRow( newRow );
			entry.setStartCol( newCol );
			entry.setEndRow( newRow + rowOffset );
			entry.setEndCol( newCol + colOffset );
			dest.put( newKey, entry );
		}
		applyRefs( context, sheetName, sheetId, dest );
		return new RangeRestoreAction( context, sheetName, sheetId, original, dest ); 
	}
	
	/**
	 * 将工作表上的引用对象移到新的工作表中。
	 * @param context 上下文
	 * @param srcSheetName 原始工作表名称
	 * @param srcSheetId 原始工作表索引号
	 * @param destSheetName 目标工作表名称
	 * @param destSheetId 目标工作表索引号
	 * @return ActionList 动作列表
	 */
	public static ActionList copyRefs( AppContext2 context, String srcSheetName, int srcSheetId, String destSheetName, 
			int destSheetId ) {
		// The entries of the source sheet. They move to the destination and are then cleared from
		// the source.
		HashMap refs = loadRefMap( context, srcSheetName, srcSheetId );
		//源工作表的新引用列表（为空）
		HashMap original = new HashMap( );
		//目标工作表已有的引用列表
		HashMap refMap = loadRefMap( context, destSheetName, destSheetId );
		//要写入目标工作表的引用列表
		HashMap dest = new HashMap( );
		DependentEntry entry;
		Set entrySet = refs.entrySet( );
		CompoundEdit compoundEdit;
		RangeRestoreAction restoreAction;
		//在目标工作表中生成复制的缓存表
		for ( Iterator iterator = entrySet.iterator( ); iterator.hasNext( ); ) {
			entry = ( DependentEntry ) ( ( Map.Entry ) iterator.next( ) ).getValue( );
			//重设源引用的代表sheet
			entry = ( DependentEntry ) entry.clone( );
			entry.setSheetName( destSheetName );
			entry.setSheetId( destSheetId );
			// The key is rebuilt with the destination name and id but the same start cell, so
			// positions are kept unchanged.
			dest.put( 
					buildRefKey( destSheetName, destSheetId, entry.getStartRow( ), entry.getStartCol( ) ),
					entry);
		}
		//清空源工作表中的引用缓存
		compoundEdit = new CompoundEdit( );
		// Storing an empty map removes all records of the source sheet and leaves an empty index
		// array.
		applyRefs( context, srcSheetName, srcSheetId, original );
		// The source undo pair: restore refs, or redo to the empty map.
		restoreAction = new RangeRestoreAction( context, srcSheetName, srcSheetId, refs, original );
		compoundEdit.addEdit( restoreAction );

		//将复制的引用写入目标工作表
		applyRefs( context, destSheetName, destSheetId, dest );
		restoreAction = new RangeRestoreAction( context, destSheetName, destSheetId, refMap, dest );
		compoundEdit.addEdit( restoreAction );
		
		// Closing the compound edit makes both restore actions undo and redo as one step.
		compoundEdit.end( );
		return compoundEdit;
	}
	
	/** 
	 * 空实现。
	 * @param sheet 工作表
	 */
	public static void onAttach( SheetModel2 sheet ) {
	}
	
	/**
	 * 把从导入文件中获取到的引用对象插入到引用服务缓存中。
	 * @param cacher 引用服务管理器
	 * @param refList 从导入文件中获取到的引用对象列表
	 */
	public static synchronized void registerRefs( SpreadsheetView cacher, ArrayList refList ) {
		// Returns quietly without a view or an active sheet, and in that case none of refList is
		// used.
		if ( cacher == null ) {
			return;
		}
		SheetModel2 sheet = cacher.getActiveSheet( );
		if ( sheet == null ) {
			return;
		}
		DependentEntry entry;
		//将数据暂存后统一应用到工作簿
		for ( int i = refList.size( ) - 1; i >= 0; i-- ) {
			entry = ( DependentEntry ) refList.get( i );
			// Each key uses the entry's own sheet name and id, so one call can carry entries for
			// several sheets.
			String key = buildRefKey( entry.getSheetName( ), entry.getSheetId( ), entry.getStartRow( ), entry.getStartCol( ) );
			pendingRefs.put( key, entry );
			// Each registered entry has its modified flag cleared.
			entry.modified = false;
		}
		// Entries are applied to cells through the active sheet model. applyRefChange then finds
		// each entry's own sheet by name and id.
		applyRefMap( pendingRefs, sheet );
		// pendingRefs is static and shared, and this method is synchronized, so clearing here
		// keeps the next call from applying old entries.
		pendingRefs.clear( );
	}
	
	/**
	 * 刷新所有工作簿中的引用。
	 * @param View 存储对应缓存的表格视图
	 */
	private static void refreshSheet( SpreadsheetView View ) {
		if ( View == null ) {
			return;
		}
		SheetModel2 sheet = View.getActiveSheet( );
		//没有活动工作表时直接返回
		if ( sheet == null ) {
			return;
		}
		//获取所有工作簿中的引用缓存并合并
		HashMap changedRefs = collectAllRefs( View.getAppContext( ), SheetUtils.getSheetKind( sheet.getIndex( ) ) );
		// Every collected entry is recomputed in its own sheet, and then one update is fired on
		// this view's active sheet.
		applyRefMap( changedRefs, sheet );
	}
	
	/**
	 * 若在兼容模式中，则对工作表中的引用进行全面刷新。
	 * @param sheet 进行刷新操作的工作表
	 */
	public static void refreshIfCompat( SpreadsheetView sheet ) {
		// Has the same body as syncIfCompat. Both do a full refresh only while compatMode is true.
		if ( compatMode ) {
			refreshSheet( sheet );
		}
	}
	
	/**
	 * 若在兼容模式中，则对工作表中的引用进行全面刷新。
	 * @param sheet 需要重新检查的工作表视图
	 */
	public static void syncIfCompat( SpreadsheetView sheet ) {
		if ( compatMode ) {
			refreshSheet( sheet );
		}
	}
	
	/**
	 * 强制刷新某个工作表视图。
	 * @param sheet 视图
	 */
	public static void forceRefresh( SpreadsheetView sheet ) {
		// Ignores compatMode and always calls refreshSheet, which still returns early without a
		// view or an active sheet.
		refreshSheet( sheet );
	}
	
	/**
	 * 获取工作表视图管理器中该表格对应的引用缓存。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @return HashMap 引用缓存数据映射表
	 */
	public static HashMap loadRefMap( AppContext2 context, String sheetName, int sheetId ) {
		// A new map is built on every call, so callers may change it freely. Their changes reach
		// the sheet only through storeRefs.
		HashMap refs = new HashMap( );
		//工作簿不存在时，直接返回空映射表
		if ( context.getDocumentManager( ).findBinder( sheetName ) == null ) {
			return refs;
		}
		SpreadsheetView view = getSheet( context, sheetName );
		if ( view == null || view.getSheetInfo( sheetId ) == null ) {
			return refs;
		}
		int[ ] indexes = ( int[ ] ) view.getAttr( sheetId, INDEX, KEY );
		if ( indexes == null ) {
			return refs;
		}
		int[ ] nums;
		DependentEntry entry;
		String key;
		for ( int i = 0; i < indexes.length; i++ ) {
			// Element 0 of each record is the nine-int array written by storeRefs.
			nums = ( int[ ] ) view.getDoorValues( sheetId, indexes[ i ] )[ 0 ];
			entry = new DependentEntry( );
			entry.setSheetName( sheetName );
			entry.setSheetId( sheetId );
			entry.setType( nums[ 0 ] );
			entry.setStartRow( nums[ 1 ] );
			entry.setStartCol( nums[ 2 ] );
			entry.setEndRow( nums[ 3 ] );
			entry.setEndCol( nums[ 4 ] );
			entry.setSrcRow( nums[ 5 ] );
			entry.setSrcCol( nums[ 6 ] );
			entry.setDestRow( nums[ 7 ] );
			entry.setDestCol( nums[ 8 ] );
			// Keyed by start row and column. If two records share a start cell, the one later in
			// the index array overwrites the earlier one.
			key = buildRefKey( sheetName, sheetId, nums[ 1 ], nums[ 2 ] );
			refs.put( key, entry );
		}
		return refs;
	}
	
	/**
	 * 将创建了引用的整行或整列区域插入到管理器中。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param rangeList 引用区域列表
	 * @param type 创建引用的类型，0为按行，1为按列
	 * @param dataOffset 源单元格行号
	 * @param offset 源单元格列号
	 */
	public static void insertRefs( AppContext2 context, String sheetName, int sheetId, Vector rangeList, 
			int type, int dataOffset, int offset ) {
		// Only row-wise (0) and column-wise (1) types are accepted, and negative source
		// coordinates are rejected, before anything changes.
		if ( ( ( type != 0 ) && ( type != 1 ) ) || dataOffset < 0 
				|| offset < 0 ) {
			return;
		}
		// A non-null result from the memory check, or a refused confirmation, aborts before any
		// cell or entry changes.
		if ( SheetUtils.checkMemoryForRanges( 1, rangeList, true ) != null )
			return;
		if ( !SheetUtils.confirmLargeOperation( 1, rangeList, true, true ) )
			return;
		CellRange range;
		int row1;
		int row2;
		int col1;
		int col2;
		SpreadsheetView sheets = getSheet( context, sheetName );
		// getSheet is used without a null check, so the named document must exist.
		SheetModel2 sheet = sheets.getSheetByIndex( sheetId );
	
		// The token array is built once for all ranges from the type and source cell. Zeros fill
		// the unused destination arguments.
		FormulaToken[ ] rs = CellDrawing.buildRangeTokens( type, dataOffset, offset, 0, 0 );

		// New entries are merged into the existing map, so other entries on the sheet survive the
		// store below.
		HashMap changes = loadRefMap( context, sheetName, sheetId );
		Object o;
		SheetStorage storage;
		String key;
		DependentEntry entry;
		for ( int i = 0, size = rangeList.size( ); i < size; i++ ) {
			range = ( CellRange ) rangeList.get( i );
			row1 = range.getStartRow( );
			row2 = range.getEndRow( );
			col1 = range.getStartCol( );
			col2 = range.getEndCol( );
			//插入引用时，使用最左上角的单元格作为参考点
			key = buildRefKey( sheetName, sheetId, row1, col1 );
			entry = new DependentEntry( sheetName, sheetId, row1, col1, row2, col2 );
			entry.setType( type );
			entry.setSrcRow( dataOffset );
			entry.setSrcCol( offset );
			// An entry already at the same corner is removed and replaced by the new one.
			if ( changes.containsKey( key ) ) {
				changes.remove( key );
			}
			changes.put( key, entry );
			//为引用区域内的单元格填入引用单元
			if ( type == 0 ) {
				for ( int r = row2; r > row1; r-- ) {
					o = getCellValue( sheet, r, col1 );
					storage = newRefCell( sheets.getAppContext( ), o, rs );
					for ( int c = col2; c > col1; c-- ) {
						sheet.setCellValue( r, c, ( ( DoorsObject ) storage ).clone( ) );
					}
				}
			} else {
				// Column-wise fill. For each body column c, the value in the header row row1 of
				// that column is cloned down rows row2 to row1+1.
				for ( int c = col2; c > col1; c-- ) {
					o = getCellValue( sheet, row1, c );
					storage = newRefCell( sheets.getAppContext( ), o, rs );
					for ( int r = row2; r > row1; r-- ) {
						sheet.setCellValue( r, c, ( ( DoorsObject ) storage ).clone( ) );
					}
				}
			}
			// Recalculation is started from the bottom-right corner of the range with the new
			// entry.
			FormulaRecalc.recalcRef( ( SheetContent ) sheet, row2, col2, entry, true );
		}
		//应用搜集好的引用
		storeRefs( context, sheetName, sheetId, changes, false );
		if ( compatMode ) {//兼容模式下立即应用引用
			// In compat mode the new map is applied at once and an update is fired. Otherwise a
			// single update with this flag is fired.
			applyRefMap( changes, sheet );
		} else {
			sheet.fireUpdate( 33554432L );
		}
		// The drawing is refreshed on both paths.
		sheets.refreshDrawing( );
	}
	
	/**
	 * 将矩形区域插入到引用服务的缓存中。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param rangeList 引用区域的列表
	 * @param leftOffset 第一个源单元格行号
	 * @param topOffset 第一个源单元格列号
	 * @param rightOffset 第二个源单元格行号
	 * @param bottomOffset 第二个源单元格列号
	 */
	public static void insertRefsRect( AppContext2 context, String sheetName, int sheetId, 
			Vector rangeList, int leftOffset, int topOffset, int rightOffset, int bottomOffset ) {
		// All four coordinates must be non-negative, or nothing changes.
		if ( leftOffset < 0 || topOffset < 0 || rightOffset < 0 || bottomOffset < 0 ){
			return;
		}
        if (SheetUtils.checkMemoryForRanges( 1, rangeList, true ) != null)
            return;
        if (!SheetUtils.confirmLargeOperation( 1, rangeList, true, true ))
            return;
		CellRange range;
		int row1;
		int row2;
		int col1;
		int col2;
		SpreadsheetView sheets = getSheet( context, sheetName );
		SheetModel2 sheet = sheets.getSheetByIndex( sheetId );

		// Type 2 tokens carry both the source cell and the destination cell.
		FormulaToken[ ] rs = CellDrawing.buildRangeTokens( 2,
				leftOffset, topOffset, rightOffset, bottomOffset );
		HashMap changes = loadRefMap( context, sheetName, sheetId );
		Object o;
		SheetStorage storage;
		DependentEntry entry;
		String key;
		for ( int i = 0, size = rangeList.size( ); i < size; i++ ) {
			range = ( CellRange ) rangeList.get( i );
			row1 = range.getStartRow( );
			row2 = range.getEndRow( );
			col1 = range.getStartCol( );
			col2 = range.getEndCol( );
			//插入引用时，使用最左上角的单元格作为参考点
			key = buildRefKey( sheetName, sheetId, row1, col1 );
			entry = new DependentEntry( sheetName, sheetId, row1, col1, row2, col2 );
			entry.setType( 2 );
			// leftOffset and topOffset become the source cell, and rightOffset and bottomOffset
			// become the destination cell.
			entry.setSrcRow( leftOffset );
			entry.setSrcCol( topOffset );
			entry.setDestRow( rightOffset );
			entry.setDestCol( bottomOffset);
			if ( changes.containsKey( key ) ) {
				changes.remove( key );
			}
			changes.put( key, entry );
			// Unlike the row and column fills, one value from the top-left corner is cloned into
			// every body cell.
			o = getCellValue( sheet, row1, col1 );
			storage = newRefCell( sheets.getAppContext( ), o, rs );
			for ( int r = row2; r > row1; r-- ) {
				for ( int c = col2; c > col1; c-- ) {
					sheet.setCellValue( r, c, ( ( DoorsObject ) storage ).clone( ) );
				}
			}
			// Each range is recalculated from its bottom-right corner before the next range is
			// filled.
			FormulaRecalc.recalcRef( sheet, row2, col2, entry, true );
		}
		//应用搜集好的引用
		storeRefs( context, sheetName, sheetId, changes, false );
		if ( compatMode ) {//兼容模式下立即应用引用
			applyRefMap( changes, sheet );
		} else {
			sheet.fireUpdate( 33554432L );
		}
		sheets.refreshDrawing( );
	}
	
	/**
	 * 将引用对象的语法单元重新设置到区域内的单元格中。
	 * @param sheet 工作表
	 * @param entry 引用对象
	 */
	public static void clearRefFormats( SheetModel2 sheet, DependentEntry entry ) {
		// The tokens are rebuilt from the entry's own type and coordinates, read straight from its
		// fields.
		FormulaToken[ ] rs = CellDrawing.buildRangeTokens( entry.getType( ),
				entry.srcRow, entry.srcCol, entry.destRow, entry.destCol );
		int minRow = entry.getStartRow( );
		int minCol = entry.getStartCol( );
		int maxRow = entry.getEndRow( );
		int maxCol = entry.getEndCol( );
		SheetStorage storage;
		// Only the body is visited, since both loops stop before the start row and start column.
		// Cells that are not SheetStorage are skipped.
		for ( int r = maxRow; r > minRow; r-- ) {
			for ( int c = maxCol; c > minCol; c-- ) {
				Object o = sheet.getCellObject( r, c );
				if ( o instanceof SheetStorage ) {
					storage = ( SheetStorage ) o;
					// Unlike applyRefStyles, the tokens are set on every SheetStorage body cell
					// without checking getSize().
					storage.setItems( rs );
				}
			}
		}
	}
	
	/**
	 * 创建移动引用区域的动作。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param srcStartRow 源区域起始行号
	 * @param srcStartCol 源区域起始列号
	 * @param srcEndRow 源区域最终行号
	 * @param srcEndCol 源区域最终列号
	 * @param destStartRow 目标区域起始行号
	 * @param destStartCol 目标区域起始列号
	 * @return ActionList 动作对象
	 */
	public static ActionList createRefOp(
			AppContext2 context, String sheetName, int sheetId, int srcStartRow, int srcStartCol, 
			int srcEndRow, int srcEndCol, int destStartRow, int destStartCol ) {
		// Only builds the action object. Nothing on the sheet changes until the caller runs it.
		return new RangeMoveAction( context, sheetName, sheetId, srcStartRow, srcStartCol, 
				srcEndRow, srcEndCol, destStartRow, destStartCol );
	}
	
	/**
	 * 遍历所有工作簿，收集其中的引用。type为-1时收集两类工作表，0和10各收集其中一类。
	 * @param context 上下文
	 * @param type 工作表类型
	 * @return HashMap 保存引用缓存数据的映射表
	 */
	protected static HashMap collectAllRefs( AppContext2 context, int type ) {
		// Returns an empty map when the document manager has no document list.
		HashMap allRefs = new HashMap( );
		Vector documents = context.getDocumentManager( ).getDocumentList( );
		if ( documents == null ) {
			return allRefs;
		}
		Document2 doc;
		SpreadsheetView sheets;
		Vector sheetsList = null;
		String name;
		int size = documents.size( );
		for ( int i = 0; i < size; i++ ) {
			doc = ( Document2 )documents.get( i );
			// Documents without an active sheet view are skipped.
			sheets = doc.getActiveSheet( );
			if( sheets == null ){
				continue;
			}
			// The document title is used as the sheet name in entries and keys, matching the name
			// that loadRefMap receives.
			name = doc.getTitle( );
			//按类型取出工作表列表
			switch( type ) {
			case 0 :
				sheetsList = sheets.getWorksheets( );
				break;
			case 10 :
				sheetsList = sheets.getWorkSheets( );
				break;
			case -1 :
				Vector charts = sheets.getWorksheets( );
				Vector graphs = sheets.getWorkSheets( );
				if ( charts == null ) {
					sheetsList = graphs;
				} else if ( graphs == null ) {
					sheetsList = charts;
				} else {
					sheetsList = new Vector( charts.size( ) + graphs.size( ) );
					sheetsList.addAll( charts );
					sheetsList.addAll( graphs );
				}
				break;
			default:
				break;
			}
			// Skips a document with no sheets of the requested kind.
			if ( sheetsList == null ) {
				continue;
				//当前类型的工作表不存在时，跳过对该工作表类型的复制
			}
			int length = sheetsList.size( );
			int sheetId;
			String key;
			DependentEntry entry;
			int[ ] indexes;
			int[ ] nums;
			for ( int j = 0; j < length; j++ ) {
				// Each sheet's index is used to find its index attribute in this document's view.
				sheetId = ( ( SheetModel2 ) sheetsList.get( j ) ).getIndex( );
				indexes = ( int[ ] ) sheets.getAttr( sheetId, INDEX, KEY );
				if ( indexes == null ) {
					continue;
				}
				for ( int k = 0; k < indexes.length; k++ ) {
					nums = ( int[ ] ) sheets.getDoorValues( sheetId, indexes[ k ] )[ 0 ];
					entry = new DependentEntry( );
					entry.setSheetName( name );
					entry.setSheetId( sheetId );
					entry.setType( nums[ 0 ] );
					entry.setStartRow( nums[ 1 ] );
					entry.setStartCol( nums[ 2 ] );
					entry.setEndRow( nums[ 3] );
					entry.setEndCol( nums[ 4] );
					entry.setSrcRow( nums[ 5] );
					entry.setSrcCol( nums[ 6] );
					entry.setDestRow( nums[ 7] );
					entry.setDestCol( nums[ 8] );
					// Keys carry the document title and sheet id, so entries from different
					// documents with the same cell never collide.
					key = buildRefKey( name, sheetId, nums[ 1 ], nums[ 2 ] );
					allRefs.put( key, entry );
				}
			}
		}
		return allRefs;
	}
	
	/**
	 * 对工作簿中各工作表中的引用列表进行刷新。
	 * @param changedRefs 被刷新的引用映射表
	 */
	private static void applyRefMap( HashMap changedRefs, SheetModel2 sheet ) {
	    // Returns for a null or empty map before any update is fired.
	    if( changedRefs == null || changedRefs.size( ) == 0 ){
	        return;
	    }

	    Map.Entry entry;
	    Iterator iterator;
	    Set entrySet = changedRefs.entrySet( );
	    for ( iterator = entrySet.iterator( ); iterator.hasNext( ); ) {
	    	entry = ( Map.Entry ) iterator.next( );
	    	// The context is read from the sheet's view and each entry is recomputed in the sheet
	    	// it names.
	    	applyRefChange( sheet.getSheet( ).getAppContext( ), ( DependentEntry ) entry.getValue( ) );
	    }
	    if ( sheet != null ) {
	        // One update is fired after all entries are processed, not one per entry.
	        sheet.fireUpdate( 2L );
	    }
	}
	
	/**
	 * 生成元素的键。
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param row 行下标
	 * @param col 列下标
	 * @return String 键
	 */
	public static synchronized String buildRefKey( 
			String sheetName, int sheetId, int row, int col ) {
		// Builds row|col|sheetId|sheetName. For row 4, column 2, sheet 0 and name Book1 this gives
		// "4|2|0|Book1". The separators keep (1,12) and (11,2) apart.
		keyBuffer.setLength( 0 );
		keyBuffer.append( row );
		keyBuffer.append( '|' );
		keyBuffer.append( col );
		keyBuffer.append( '|' );
		keyBuffer.append( sheetId );
		keyBuffer.append( '|' );
		keyBuffer.append( sheetName );
		// toString copies the buffer, so the key returned does not change when the buffer is
		// reused.
		return keyBuffer.toString( );
	}
	
	/**
	 * @return HashMap 克隆的缓存
	 */
	static HashMap cloneRefMap( HashMap source ) {
		// Returns null for a null source.
		if ( source == null ) {
			return null;
		}
		Map.Entry entry;
		Iterator iter = source.entrySet( ).iterator( );
		HashMap copyMap = new HashMap( );
		while ( iter.hasNext( ) ) {
			entry = ( Map.Entry ) iter.next( );
			// Keys are shared, since Strings cannot change, and each value is replaced by its
			// clone(), so editing the copy leaves the source entries untouched.
			copyMap.put( entry.getKey( ),
					( ( DependentEntry ) ( ( DependentEntry ) entry.getValue( ) ).clone( ) ) );
		}
		return copyMap;
	}
	
	/**
	 * 按引用表重新设置各区域中引用单元的语法单元。
	 * @param context 上下文
	 * @param refs 要缓存的引用表
	 */
	static void redrawRefs( AppContext2 context, HashMap refs ) {
		Map.Entry entry;
		Iterator iter = refs.entrySet( ).iterator( );
		DependentEntry ref;
		FormulaToken[ ] rs;
		while ( iter.hasNext( ) ){
			entry = ( Map.Entry ) iter.next( );
			ref = ( DependentEntry ) entry.getValue( );
			// Tokens are rebuilt from each entry's type and coordinates, then set on the entry's
			// body cells.
			rs = CellDrawing.buildRangeTokens( ref.getType( ), ref.getSrcRow( ), ref.getSrcCol( ), ref.getDestRow( ), ref.getDestCol( ) );
			applyRefStyles( context, ref.getSheetName( ), ref.getSheetId( ), ref.getStartRow( ), ref.getStartCol( ), ref.getEndRow( ), ref.getEndCol( ), rs );
		}
	}

	/**
	 * 对指定区域中的引用单元重新设置语法单元。
	 * @param context 上下文
	 * @param sheetName 工作表名称
	 * @param sheetId 工作表索引号
	 * @param startRow 起始行号
	 * @param startCol 起始列号
	 * @param endRow 终止行号
	 * @param endCol 终止列号
	 * @param rs 语法单元
	 */
	public static void applyRefStyles( AppContext2 context,
			String sheetName, int sheetId, int startRow, int startCol,
			int endRow, int endCol, FormulaToken[ ] rs ) {
		// The document named by sheetName must exist, since getSheet is used without a null check.
		SpreadsheetView sheets = getSheet( context, sheetName );
		SheetModel2 sheet = sheets.getSheetByIndex( sheetId );
		Object o;
		SheetStorage sheetCell;
		// The loops stop before startRow and startCol, so only body cells are changed.
		for ( int r = endRow; r > startRow; r-- ) {
			for ( int c = endCol; c > startCol; c-- ) {
				o = sheet.getCellObject( r, c );
				if ( o instanceof SheetStorage ) {
					sheetCell = ( SheetStorage ) o;
					// Only SheetStorage cells whose getSize() is 3 get the tokens. Other cells
					// keep theirs.
					if ( sheetCell.getSize( ) == 3 ) {
						sheetCell.setItems( rs );
					}
				}
			}
		}
	}
	
	/**
	 * 获取单元格原始值。
	 * @param sheet 工作表
	 * @param row 行
	 * @param col 列
	 * @return Object 原始值
	 */
	public static Object getCellValue( SheetModel2 sheet, int row, int col ) {
		Object o = sheet.getCellObject( row, col );
		// A SheetStorage cell yields its stored value, and a TextRun yields its trimmed text. Any
		// other object, including null, is returned as it is.
		if ( o instanceof SheetStorage ) {
			return ( ( SheetStorage ) o ).getValue( );
		}
		if ( o instanceof TextRun ) {
			o = SheetUtils.getTrimmedText( ( TextRun ) o );
		}
		return o;
	}
	
	/**
	 * 设置指定单元格的值。
	 * @param sheet 工作表
	 * @param row 行
	 * @param col 列
	 * @param value 设置新的值
	 */
	private static void setCellValue( SheetModel2 sheet, int row, int col, Object value ) {
		// Writes any object into the cell, including a plain value over a reference cell, unlike
		// setCellSafe.
		sheet.setCellValue( row, col, value );
	}
	
	/**
	 * 根据记录的引用信息，重新计算引用区域内各单元格的值。
	 */
	static void applyRefChange( AppContext2 context, DependentEntry entry ) {
		// A null entry is ignored.
		if ( entry == null ) {
			return;
		}		
		String sheetName = entry.getSheetName( );
		// If no document carries the entry's sheet name, the current document's title is used
		// instead, so the entry is applied to whatever document is current.
		if( context.getDocumentManager( ).findBinder( sheetName ) == null ){
			sheetName = context.getDocumentManager( ).getCurrent( ).getTitle( );
		}
		int sheetId = entry.getSheetId( );
		int type = entry.getType( );
		int startRow = entry.getStartRow( );
		int startCol = entry.getStartCol( );
		int endRow = entry.getEndRow( );
		int endCol = entry.getEndCol( );
		int srcRow = entry.getSrcRow( );
		int srcCol = entry.getSrcCol( );
		int destRow = entry.getDestRow( );
		int destCol = entry.getDestCol( );
		Object temp = null;
		Object temp1 = null;
		Object value = null;
		Object value1 = null;
		boolean changedColor = false;
		// getSheet is used without a null check, so some document must be found.
		SheetModel2 sheet = getSheet( context, sheetName ).getSheetByIndex( sheetId );
        //检查该引用是否已失效：源单元格的行或列下标为负数
		if ( ( srcRow < 0 ) || ( srcCol < 0 ) || 
                ( ( type == 2 ) && 
				( destRow < 0 || destCol < 0 ) ) ) {
            //失效时，将引用范围内的单元格设置为错误值
            for ( int c = endCol; c > startCol; c-- ) {
                for ( int r = endRow; r > startRow; r-- ) {
                    // setCellSafe writes the error only into reference cells, leaving other body
                    // cells alone.
                    setCellSafe( sheet, r, c, ErrorValue.fromCode( 13 ) );
                }
            }
            RecalcController.refreshRange( sheet.getSheet( ).getAppContext( ), sheetName, sheetId, startRow, startCol, endRow, endCol );
            // Width and height count inclusive bounds. A range (2,1) to (5,4) is marked as 4 rows
            // by 4 columns.
            RangeHelper.addChangedRange( startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, sheet );
			return;
		}
		//保存源单元格的原始值，以便处理后恢复
		temp = sheet.getCellObject( srcRow, srcCol );
		if ( type == 2 ) {
			temp1 = sheet.getCellObject( destRow, destCol );
		}
		// Row-wise: for each body column c, header value (startRow,c) goes into the source cell,
		// the sheet recalculates silently, and each body cell (r,c) takes the value then shown in
		// (r,startCol). For rows 1 to 3 and columns 1 to 3, c=2 feeds (1,2) and fills (2,2) from
		// (2,1) and (3,2) from (3,1).
		if ( type == 0 ) {
			//按行解析数据
			for ( int c = startCol + 1; c <= endCol; c++ ) {
				//把首行的值写入源单元格并刷新
				value = getCellValue( sheet, startRow, c );
				setCellValue( sheet, srcRow, srcCol, value );
				RecalcController.refreshCellSilent( sheet, srcRow, srcCol );
				for ( int r = startRow + 1; r <= endRow; r++ ) {
					Object currentValue = getCellValue( sheet, r, startCol );
					Object object = sheet.getCellObject( r, c );
					Object styledValue = getCellValue( sheet, r, startCol );
					// A cell is written only when its value differs, and any write sets
					// changedColor so the range refresh below runs.
					if ( !CellStyleHelper.isSameValue( object, styledValue ) ) {
						changedColor = true;
						setCellSafe( sheet, r, c, styledValue );
						if ( styledValue != null && !styledValue.equals( currentValue ) ) {
						    RangeHelper.addChangedRange( r, c, 1, 1, sheet );
						}
					}
				}
			}
			// The source cell is restored and recalculated, leaving the sheet as it was apart from
			// the body results.
			setCellValue( sheet, srcRow, srcCol, temp );
			RecalcController.refreshCellSilent( sheet, srcRow, srcCol );
		} else if ( type == 1 ) {
			//按列解析数据
			for ( int r = startRow + 1; r <= endRow; r++ ) {
				//把首列的值写入源单元格并刷新
				value = getCellValue( sheet, r, startCol );
				setCellValue( sheet, srcRow, srcCol, value );
				RecalcController.refreshCellSilent( sheet, srcRow, srcCol );
				for ( int c = startCol + 1; c <= endCol; c++ ) {
					value = getCellValue( sheet, startRow, c );
					Object object = sheet.getCellObject( r, c );
					Object styledValue = getCellValue( sheet, startRow, c );
					if ( !CellStyleHelper.isSameValue( object, styledValue ) ) {
						changedColor = true;
						setCellSafe( sheet, r, c, styledValue );
						if ( styledValue != null && !styledValue.equals( value ) ) {
							RangeHelper
									.addChangedRange( r, c, 1, 1, sheet );
						}
					}
				}
			}
			// The original source cell is restored once every row is done.
			setCellValue( sheet, srcRow, srcCol, temp );
			RecalcController.refreshCellSilent( sheet, srcRow, srcCol );
		} else {
			// The corner value is read before any input cell changes, to compare with each result.
			Object cornerValue = getCellValue( sheet, startRow, startCol );
			for ( int r = startRow + 1; r <= endRow; r++ ) {
				//把首列的值写入目标单元格并刷新
				value = getCellValue( sheet, r, startCol );
				setCellValue( sheet, destRow, destCol, value );
				value = getCellValue( sheet, startRow, startCol + 1 );
				RecalcController.refreshCellSilent( sheet, destRow, destCol );
				for ( int c = startCol + 1; c <= endCol; c++ ) {
					// For the first body column the header value was already read before the
					// refresh above, so it is read again only from the second column on.
					if ( c > startCol + 1 ) {
						value = getCellValue( sheet, startRow, c );
					}
					//把首行的值写入源单元格并刷新
					setCellValue( sheet, srcRow, srcCol, value );
					RecalcController.refreshCellSilent( sheet, srcRow, srcCol );
					Object object = sheet.getCellObject( r, c );
					Object styledValue = getCellValue( sheet, startRow, startCol );
					if ( !CellStyleHelper.isSameValue( object, styledValue ) ) {
						changedColor = true;
						setCellSafe( sheet, r, c, styledValue );
						if ( styledValue != null && !styledValue.equals( cornerValue ) ) {
							RangeHelper
									.addChangedRange( r, c, 1, 1, sheet );
						}
					}
				}
			}
			// Both input cells are restored, source first and then destination, each followed by a
			// silent recalculation.
			setCellValue( sheet, srcRow, srcCol, temp );
			RecalcController.refreshCellSilent( sheet, srcRow, srcCol );
			setCellValue( sheet, destRow, destCol, temp1 );
			RecalcController.refreshCellSilent( sheet, destRow, destCol );
		}
		// Only the body is refreshed, one row and one column inside the start corner, and only
		// when some cell was written.
		if ( changedColor ) {
		    //有单元格被修改时刷新该区域
			RecalcController.refreshRange( sheet.getSheet( ).getAppContext( ), sheetName, sheetId, 
					startRow + 1, startCol + 1, endRow, endCol );
		}
	}
	
	/**
	 * 按照当前的参数，生成一个新的引用单元格。
	 * @param context 上下文
	 * @param value 单元格的显示值
	 * @param rs 语法单元
	 * @return SheetStorage 新的引用单元格
	 */

	public static SheetStorage newRefCell( AppContext2 context, Object value, FormulaToken[ ] rs ) {
		// A null value is replaced by ColorUtil.EMPTY_VALUE, so the cell always holds a value.
		if( value == null ){
			value = ColorUtil.EMPTY_VALUE;
		}

    	// The cell is created through ReflectUtil from a class-name string with argument 3.
    	// Callers clone this one instance into each cell rather than creating a cell per position.
    	SheetStorage sheetCell = ( SheetStorage ) ReflectUtil.newInstanceWithArgs(
    			"g.a5.b.c",
    			3
    	);
		// Tokens are set before the value.
		sheetCell.setItems( rs );
		sheetCell.setValue(value);
		return sheetCell;
	}
	
	/**
	 * 仅对引用单元写入新值，空值以默认值代替。
	 * @param sheets 工作表
	 * @param row 行
	 * @param col 列
	 * @param value 内容对象
	 */
	private static void setCellSafe( SheetModel2 sheets, int row, int col, Object value ) {
		Object o = sheets.getCellObject( row, col );
		// Cells that are not SheetStorage are left untouched, so applyRefChange never overwrites
		// plain cells in a range.
		if ( o instanceof SheetStorage ) {
			SheetStorage sc = ( SheetStorage ) o;
			// Null is replaced with ColorUtil.EMPTY_VALUE before the value is handed to
			// CellStyleHelper.
			if( value == null )
				value = ColorUtil.EMPTY_VALUE;
			CellStyleHelper.setValue( sc, value );
		}
	}

	/**
	 * 事件处理后，为相关操作记录撤销动作。
	 * @param event 监听事件
	 * @param action 动作集
	 */
	@Override
	public void applyStyle(
			CalcEvent event,
			CompoundEdit action ) {
		// Each event reaches this method both before and after it runs, and this flag tells the
		// two phases apart.
		boolean bn = event.isBefore( );
		switch( event.getType( ) ) {
			// For these event types the record is taken before the edit runs and added to the
			// caller's compound edit when one is given.
			case 20:
			case 22:
			case 27:
			case 41: {
				if ( bn ) {
					ActionList a = DoorStateCache
							.takeRecord( sheet
									.getSheet( ) );
					if ( action != null ) {
						action.addEdit( a );
					}
				}
				break;
			}
			// For these event types the record is taken after the edit.
			case 25:
			case 49: {
				if ( !bn ) {
					ActionList a = DoorStateCache
							.takeRecord( sheet
									.getSheet( ) );
					if ( action != null ) {
						action.addEdit( a );
					}
				}
				break;
			}
			// After a paste, the entries are first copied to the destination, and then the record
			// is taken. This case adds to action without a null check, so the caller must supply
			// one.
			case 31: {
				if ( !bn ) {
					pasteRefs( event.getRanges( ), event.getSourceSheets( ),
							event.getDestRanges( ), action );
					ActionList a = DoorStateCache
							.takeRecord( sheet
									.getSheet( ) );
					action.addEdit( a );
				}
				break;
			}
			// Before this event the entries are copied from the source sheet. Afterwards the
			// record is taken and added, again without a null check.
			case 32: {
				if ( bn ) {
					pasteRefsByCopy( event.getRanges( ), event.getSourceSheets( ),
							event.getDestRanges( ), action );
				} else {
					ActionList a = DoorStateCache
							.takeRecord( sheet
									.getSheet( ) );
					
					action.addEdit( a );
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 对各区域复制引用。
	 * @param source 源范围
	 * @param sourceBooks 源工作表
	 * @param destRange 目标范围
	 * @param action 动作集
	 */
	private void pasteRefs( CellRange[] source, SheetModel2[ ] sourceBooks,
			CellRange[ ] destRange, CompoundEdit action ) {
		// source is not checked, and it must be as long as destRange. Every range uses
		// sourceBooks[0].
		if ( sourceBooks == null || destRange == null ) {
			return;
		}
		for ( int i = source.length - 1; i >= 0; i-- ) {
			pasteRef( source[ i ], sourceBooks[ 0 ], destRange[ i ], action );
		}
	}
	
	/**
	 * 复制指定区域中的引用。
	 * @param source 源范围
	 * @param srcBook 源工作表
	 * @param dRanges 目标范围
	 * @param action 编辑集
	 */
	private void pasteRef( CellRange source, SheetModel2 srcBook, 
			CellRange dRanges, CompoundEdit action ) {
		// A selection covering the full 1048576 by 16384 grid is skipped.
		if ( source.getRowCount( ) == 1048576 && source.getColumnCount( ) == 16384 ) {
			return;
		}
		// The lookup uses the source sheet's title and index with the destination range's
		// coordinates and size.
		String value = CellRegionHelper.getRangeRefs( context, 
				srcBook.getSheet( ).getDocument().getTitle( ), srcBook.getIndex( ), dRanges.getFirstRow( ),
				dRanges.getFirstCol( ), dRanges.getRowCount( ), dRanges.getColumnCount( ) );
		if ( value == null || value.length( ) == 0 ) {
			return;
		}
		// The offsets are source minus destination. A source at row 10 pasted to row 4 gives a row
		// offset of 6.
		int rowOffset = source.getFirstRow( ) - dRanges.getFirstRow( );
		int colOffset = source.getFirstCol( ) - dRanges.getFirstCol( );
		ActionList edit = DoorStateCache.createDoorComponent( 0, 0, rowOffset, colOffset,
				source.getRowCount( ), source.getColumnCount( ), dRanges.getRowCount( ), dRanges.getColumnCount( ), value, sheet, false );
		if ( action != null ) {
			action.addEdit( edit );
		}
	}
	
	/**
	 * 从另一个表中复制各区域的引用。
	 * @param source 源范围
	 * @param srcBook 源工作表
	 * @param dRanges 目标范围
	 * @param action 编辑集
	 */
	private void pasteRefsByCopy( CellRange[ ] source, SheetModel2[ ] srcBook, 
			CellRange[ ] dRanges, CompoundEdit action ) {
		// No null guard here, so srcBook and dRanges must be given and match source in length.
		for ( int i = source.length - 1; i >= 0; i-- ) {
			pasteRefByCopy( source[ i ], srcBook[ 0 ], dRanges[ i ], action );
		}
	}
	
	/**
	 * 从另一个表中复制指定区域的引用。
	 * 该过程只用于复制引用数据，而不是进行数据拷贝。
	 * @param source 源范围
	 * @param srcBook 源工作表
	 * @param dRanges 目标范围
	 * @param action 编辑集
	 */
	private void pasteRefByCopy( CellRange source, SheetModel2 srcBook, 
			CellRange dRanges, CompoundEdit action ) {
		if ( source.getRowCount( ) == 1048576 && source.getColumnCount( ) == 16384 ) {
			return;
		}
		// Context, name and index come from the source sheet, not from this listener's sheet.
		AppContext2 context1 = srcBook.getSheet( ).getAppContext( );
		String srcName = srcBook.getSheet( ).getDocument().getTitle( );
		int srcId = srcBook.getIndex( );
		String value = CellRegionHelper.getRangeRefs( context1, 
				srcName, srcId, dRanges.getFirstRow( ),
				dRanges.getFirstCol( ), dRanges.getRowCount( ), dRanges.getColumnCount( ) );
		//引用缓存不存在可以不复制
		if ( value == null || value.length( ) <= 0 ) {
			return;
		}
		int rowOffset = source.getFirstRow( ) - dRanges.getFirstRow( );
		int colOffset = source.getFirstCol( ) - dRanges.getFirstCol( );
		// The record links the source sheet, shifted by the offsets, to this listener's sheet.
		ActionList edit = DoorStateCache.buildMergedRecord( context1, srcName, srcId, 
				rowOffset, colOffset, value, sheet.getSheet( ).getDocument().getTitle( ), sheet.getIndex( ) );
		if ( action != null ) {
			action.addEdit( edit );
		}
	}

	/**
	 * 判断是否允许进行编辑操作。
	 * 如果返回对象为String类型，则返回的是错误提示关键字；
	 * 若返回对象为其他类型时，返回的是继续处理的依据。
	 * @param event CalcEvent 监听事件
	 * @param skim boolean 是否提示错误
	 */
	@Override
	public Object fetchValue( CalcEvent event, boolean skim ) {
		// Returning a String hint key blocks the edit, Boolean false comes from the 70/75/76
		// check, and null lets the edit go ahead.
		int type = event.getType( );
		CellRange[ ] ranges = event.getRanges( );
		switch( type ) {
			// Types 2 to 9 are row, column and cell removals and shifts. Each helper checks the
			// ranges from last to first and returns the first non-null answer.
			case 2: {
				return checkRemoveRows( ranges, skim );
			}
			case 3: {
				return checkShiftRows( ranges, skim );
			}
			case 4: {
				return checkRemoveColumns( ranges, skim );
			}
			case 5: {
				return checkShiftColumns( ranges, skim );
			}
			case 6: {
				return checkRemoveCellsUp( ranges, skim );
			}
			case 7: {
				return checkShiftCellsDown( ranges, skim );
			}
			case 8: {
				return checkRemoveCellsLeft( ranges, skim );
			}
			case 9: {
				return checkShiftCellsRight( ranges, skim );
			}
			
			case 20:
			case 22:
			case 27:
			case 45: {
				// If the area check fails, the view of the event's first sheet is marked not
				// valid, and the hint is shown and returned whatever skim says.
				if ( !DoorStateCache.checkAllDoorsArea( sheet.getSheet( ).getAppContext( ), sheet.getSheet( ).getDocument().getTitle( ), sheet.getIndex( ), ranges ) ) {
					DoorStateCache.setValid( event.getSheets( )[ 0 ].getSheet( ), false );
					final String hint = "w10013";
					MessageBox.show( hint );
					return hint;
				}
				break;
			}
			
			//如果源目标工作表相同则不判断
			//进行保护判断
			case 30: {
				SheetModel2 destBook = event.getSheets( )[ 0 ];
				SheetModel2[ ] sourceBooks = event.getSourceSheets( );
				// Checked only when the source sheet differs from the destination, and only the
				// first range is used.
				if ( destBook != null && sourceBooks != null
						&& sourceBooks[ 0 ] != destBook ) {
					SpreadsheetView sheets = destBook.getSheet( );
					CellRange dRange = ranges[ 0 ];
					int startRow = dRange.getStartRow( );
					int startCol = dRange.getStartCol( );
					int endRow = dRange.getEndRow( );
					int endCol = dRange.getEndCol( );
					
					if ( !DoorStateCache.checkAreaWithRecords( sheets.getAppContext( ), 
							sheets.getDocument().getTitle( ), destBook.getIndex( ), startRow, startCol, endRow, endCol, false ) ) {
						DoorStateCache.setValid( sheets, false );
						final String hint = "w10013";
						MessageBox.show( hint );
						return hint;
					}
				}
				break;
			}
			
			case 31: {
				Object cells = event.getData( );
				if ( cells instanceof SheetDocument ) {
					// Pasted cell data goes to checkPasteDocument.
					return checkPasteDocument( ( SheetDocument ) cells, skim );
				} else if( cells instanceof HashMap){
					Object srcAppType = ( ( HashMap )cells ).get( "sourceAppType" );
					
					// A map source is checked only when sourceAppType is the Integer 1 or -1.
					if( srcAppType instanceof Integer && 
							( ( ( Integer )srcAppType ).intValue( ) == 1 || ( ( Integer )srcAppType ).intValue( ) == -1 ) ){
						SheetModel2 destBook = event.getSheets( )[ 0 ];
						SpreadsheetView sheets = destBook.getSheet( );
						CellRange dRange = event.getRanges( )[ 0 ];
						int startRow1 = dRange.getStartRow( );
						int startCol1 = dRange.getStartCol( );
						int endRow1 = dRange.getEndRow( );
						int endCol1 = dRange.getEndCol( );
						
						// Records are cleared before the move check, which then tests only the
						// first range.
						DoorStateCache.clearRecords( sheets );
						if ( !DoorStateCache.checkAreaMove( destBook.getSheet( ).getAppContext( ), 
							destBook.getSheet( ).getDocument().getTitle( ), destBook.getIndex( ), startRow1, startCol1, endRow1, endCol1 ) ) {
							DoorStateCache.setValid( sheets, false );
							final String hint = "w10013";
							MessageBox.show( hint );
							return hint;
						}
					}
				}
				break;
			}
			
			case 32: {
				Object cells = event.getData( );
				if ( cells instanceof SheetDocument ) {
					// Copy events are checked range by range, and only when the data is a
					// SheetDocument.
					return checkCopyRanges( ( ( SheetDocument ) cells ).getRanges( ), skim );
				}
				break;
			}
			case 41: {
				Object data = event.getData( );
				// Any data that is not a Boolean counts as false.
				boolean a = data instanceof Boolean ? ( ( Boolean ) data ).booleanValue( ) : false;
				return checkClearRanges( ranges, a, skim );
			}
			
			case 70:
			case 75:
			case 76: {
				// There is no break after this block, so when nothing is blocked control falls
				// into default and reaches return null.
				if ( hasBlockedCell( ranges ) ) {
					return false;
				}
			}
			default:
				break;
		}
		
		return null;
	}
	
	/**
	 * 逐个区域检查行的移位，返回第一个非空结果。
	 */
	private Object checkShiftRows( CellRange[] cellRanges, boolean skim ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			Object value = checkShiftRowSpan( range.getFirstRow( ), range.getLastRow( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;

	}
	
	/**
	 * Whole-row checks pass columns 0 and 0. Across these helpers the two flags read (false,true)
	 * for rows, (false,false) for columns, (true,true) for cells up or down and (true,false) for
	 * cells left or right. Shifts call checkDoorMoveOn and removals call checkDoorMove.
	 */
	private Object checkShiftRowSpan( int startRow, int endRow, boolean skim ){
		int startCol = 0;
		int endCol = 0;
		return DoorStateCache.checkDoorMoveOn( context, 
				false, true, sheet.getSheet( ).getDocument().getTitle( ), 
				sheet.getIndex( ), startRow, startCol, endRow, endCol, skim );
	}
	
	/**
	 * 逐个区域检查列的删除，返回第一个非空结果。
	 */
	private Object checkRemoveColumns( CellRange[] cellRanges, boolean skim ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			Object value = checkRemoveColumnSpan( range.getFirstCol( ), range.getLastCol( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;
	}
	
	/**
	 * Whole-column removal passes rows 0 and 0 with both flags false.
	 */
	private Object checkRemoveColumnSpan( int startCol, int endCol, boolean skim ) {
		int startRow = 0;
		int endRow = 0;
		return DoorStateCache.checkDoorMove( context,
				false, false, sheet.getSheet( ).getDocument().getTitle( ), 
				sheet.getIndex( ), startRow, startCol, endRow, endCol, skim );
	}
	
	/**
	 * 逐个区域检查列的移位，返回第一个非空结果。
	 */
	private Object checkShiftColumns( CellRange[] cellRanges, boolean skim ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			Object value = checkShiftColumnSpan( range.getFirstCol( ), range.getLastCol( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;
	}
	
	private Object checkShiftColumnSpan( int startCol, int endCol, boolean skim ) {
		int startRow = 0;
		int endRow = 0;
		return DoorStateCache.checkDoorMoveOn( context,
				false, false, sheet.getSheet( ).getDocument().getTitle( ), 
				sheet.getIndex( ), startRow, startCol, endRow, endCol, skim );
	}
	
	/**
	 * 逐个区域检查单元格的纵向移位，返回第一个非空结果。
	 */
	private Object checkShiftCellsDown( CellRange[] cellRanges, boolean skim ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			Object value = checkShiftCellsDownSpan( range.getFirstRow( ), range.getFirstCol( ), range.getLastRow( ), range.getLastCol( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Cell shifts pass the full rectangle with the first flag set.
	 */
	private Object checkShiftCellsDownSpan( int startRow, int startCol, int endRow, int endCol, boolean skim ) {
		return DoorStateCache.checkDoorMoveOn( context,
				true, true, sheet.getSheet( ).getDocument().getTitle( ), 
				sheet.getIndex( ), startRow, startCol, endRow, endCol, skim );
	}
	
	/**
	 * 逐个区域检查单元格的横向移位，返回第一个非空结果。
	 */
	private Object checkShiftCellsRight( CellRange[] cellRanges, boolean skim ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			Object value = checkShiftCellsRightSpan( range.getFirstRow( ), range.getFirstCol( ), range.getLastRow( ), range.getLastCol( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;
	}

	private Object checkShiftCellsRightSpan( int startRow, int startCol, int endRow, int endCol, boolean skim ) {
		return DoorStateCache.checkDoorMoveOn( context,
				true, false, sheet.getSheet( ).getDocument().getTitle( ), 
				sheet.getIndex( ), startRow, startCol, endRow, endCol, skim );
	}
	
	/**
	 * 逐个区域检查行的删除，返回第一个非空结果。
	 */
	private Object checkRemoveRows( CellRange[] cellRanges, boolean skim ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			Object value = checkRemoveRowSpan( range.getFirstRow( ), range.getLastRow( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;
	}
	
	private Object checkRemoveRowSpan( int startRow, int endRow, boolean skim ) {
		int startCol = 0;
		int endCol = 0;
		return DoorStateCache.checkDoorMove( context, 
				false, true, sheet.getSheet( ).getDocument().getTitle( ), 
				sheet.getIndex( ), startRow, startCol, endRow, endCol, skim );
	}
	
	/**
	 * 逐个区域检查单元格的纵向删除，返回第一个非空结果。
	 */
	private Object checkRemoveCellsUp( CellRange[] cellRanges, boolean skim ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			Object value = checkRemoveCellsUpSpan( range.getFirstRow( ), range.getFirstCol( ), range.getLastRow( ), range.getLastCol( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;
	}
	
	private Object checkRemoveCellsUpSpan( int startRow, int startCol, int endRow, int endCol, boolean skim ) {
		return DoorStateCache.checkDoorMove( context,
				true, true, sheet.getSheet( ).getDocument().getTitle( ), 
				sheet.getIndex( ), startRow, startCol, endRow, endCol, skim );
	}
	
	/**
	 * 逐个区域检查单元格的横向删除，返回第一个非空结果。
	 */
	private Object checkRemoveCellsLeft( CellRange[] cellRanges, boolean skim ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			Object value = checkRemoveCellsLeftSpan( range.getFirstRow( ), range.getFirstCol( ), range.getLastRow( ), range.getLastCol( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;
	}
	
	private Object checkRemoveCellsLeftSpan( int startRow, int startCol, int endRow, int endCol, boolean skim ) {
		return DoorStateCache.checkDoorMove( context, 
				true, false, sheet.getSheet( ).getDocument().getTitle( ), 
				sheet.getIndex( ), startRow, startCol, endRow, endCol, skim );
	}
	
	private Object checkPasteDocument( SheetDocument cells, boolean skim ) {
		// The data must be a SheetCells, or this cast throws.
		SheetCells sheetCells = ( SheetCells ) cells;
		{
			String formulas = CellRegionHelper.getRangeRefs( context, 
					sheetCells.sheetName, sheetCells.sheetId, sheetCells.left, sheetCells.top, 
					sheetCells.width, sheetCells.height );
			// Any non-null result, even an empty string, counts as having entries and leads to the
			// lock check.
			if ( formulas != null ) {//有引用，判断是否允许创建引用
				if ( sheet.getSheet( ).isLocked( ) ) {//不允许时，返回错误提示关键字
					final String hint = "w11031";
					// The message is shown only when skim is true, but the hint is returned either
					// way.
					if ( skim ) {
						MessageBox.show( hint );
					}
					return hint;
				}
			}
		}
		return null;
	}
	
	private Object checkCopyRanges( CellRange[] source, boolean skim ) {
		//检测是否允许执行复制操作，错误时返回提示关键字
		SpreadsheetView sheets = sheet.getSheet( );
		// Each clearRecords is paired with setValid: true after all ranges pass, or false inside
		// checkCopyRange on the first failure.
		DoorStateCache.clearRecords( sheets );
		// Ranges are checked from last to first, stopping at the first failure.
		for ( int i = source.length - 1; i >= 0; i-- ) {
			CellRange range = source[ i ];
			Object value = checkCopyRange( sheets, range.getFirstRow( ), range.getFirstCol( ), range.getLastRow( ), range.getLastCol( ), skim );
			if ( value != null ) {
				return value;
			}
		}
		// Reached only when every range passes.
		DoorStateCache.setValid( sheets, true );
		return null;
	}
	
	private Object checkCopyRange( SpreadsheetView sheets, int startRow, int startCol, int endRow, int endCol, boolean skim ) {
		if ( !DoorStateCache.checkAreaWithRecords( context, 
				sheets.getDocument().getTitle( ), sheet.getIndex( ), startRow, startCol, endRow, endCol, false ) ) {
			
			//检查失败时结束检查并报错
			DoorStateCache.setValid( sheets, false );
			final String hint;
			// The hint depends on whether the view is locked.
			if ( sheets.isLocked( ) )
				hint = "w11031";
			else
				hint = "w10013";
			if ( skim ) {
				MessageBox.show( hint );
			}
			return hint;
		}
		return null;
	}
	
	private Object checkClearRanges( CellRange[] source, boolean events, boolean skim ) {
		for ( int i = source.length - 1; i >= 0; i-- ) {
			CellRange range = source[ i ];
			Object value = checkClearRange( range.getFirstRow( ), range.getFirstCol( ), range.getLastRow( ), range.getLastCol( ), events, skim );
			if ( value != null ) {
				return value;
			}
		}
		return null;
	}
	
	private Object checkClearRange( int startRow, int startCol, int endRow, int endCol, boolean events, boolean skim ){
		if ( events ) {
			String sheetName = sheet.getSheet( ).getDocument().getTitle( );
			for ( int row = startRow; row <= endRow; row++ ) {
				Object value = DoorStateCache.checkDoorEdit( sheetName, sheet, 
					startRow, startCol, endRow, endCol, skim );
				if ( value != null ) {
					return value;
				}
			}
		}
		// The whole range is always checked once more at the end, whatever the events flag.
		return DoorStateCache.checkDoorEdit( sheet.getSheet( ).getDocument().getTitle( ), sheet, 
				startRow, startCol, endRow, endCol, skim );
	}
	
	private boolean hasBlockedCell( CellRange[] cellRanges ) {
		for ( int i = cellRanges.length - 1; i >= 0; i-- ) {
			CellRange range = cellRanges[ i ];
			if ( hasBlockedCellIn( range.getFirstRow( ), range.getFirstCol( ), range.getLastRow( ), range.getLastCol( ) ) ) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasBlockedCellIn( int startRow, int startCol, int endRow, int endCol ) {
		SpreadsheetView sheets = sheet.getSheet( );
		int state;
		// Cell-by-cell scan, costing rows times columns calls. A state of 1 counts as blocked and
		// stops the scan.
		for ( int row = startRow; row <= endRow; row++ ) {
			for ( int col = startCol; col <= endCol; col++ ) {
				state = DoorStateCache.checkDoorOpening( sheets, row, col );
				if ( state == 1 ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 释放对工作表和上下文的引用。
	 */
	@Override
	public void dispose( ) {
		// Drops both references. The listener itself is not removed from the sheet here.
		sheet = null;
		context = null;
	}
	
	
	/**
	 * 空实现。
	 * @param ids 事件的ID列
	 * @param flag 事件处理的结果。
	 */
	@Override
	public void markFlags( int[ ] ids, boolean[ ][ ] flag ) {
	}

}
