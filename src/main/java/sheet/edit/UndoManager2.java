/*
 * Keeps an ordered list of undoable actions with a cursor, nextIndex, marking where the next
 * action goes: entries below it can be undone and entries from it onward redone. While inProgress
 * is set, undo and redo move the cursor to the nearest significant item through undoTo and redoTo;
 * otherwise they defer to the CompoundEdit behaviour. add drops the redo tail before appending,
 * and trimToLimit then keeps at most limit entries around the cursor. Successful undo and redo
 * calls, with their step and item variants, clear the document's merge cache when a document is
 * set. Helper methods re-offset task and cell actions when items are undone or redone out of
 * order.
 */
package sheet.edit;

import app.command2.ShapeEditCommand2;
import app.commands.CellAlignCommand;
import app.attrs.ElementCache;
import app.sheet.border2.ListTableView;
import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class UndoManager2 extends CompoundEdit {
	/**
	 * Upper bound on the space reserved up front, so a large limit never preallocates more than
	 * 128 slots.
	 */
	public static final int CAPACITY_CAP = 128;
	public static final int VECTOR_CAP = 128;

	/**
	 * limit on the number of undo items
	 * @see #setLimit
	 */
	private static final int DEFAULT_LIMIT = 16;
	protected static final int LIST_MODE_SINGLE = 1;
	protected static final int LIST_MODE_MULTI = 2;

	/**
	 * Creates a new Controller with default limit and no owner.
	 */
	public UndoManager2() {
		this(DEFAULT_LIMIT);
	}

	/**
	 * Creates a new Controller with given limit.
	 * @param cap 操作列表最大容量
	 */
	public UndoManager2(int cap) {
		this(null, -1, cap);
	}
	
	public AppContext2 document;
	/**
	 * the point where the controller will next add an item
	 * apply to undo
	 */
	protected int nextIndex;
	/**
	 * limit on the number of undo items
	 * @see #setLimit
	 */
	protected int limit;
	
	/**
	 * Creates a new Controller with given owner and limit.
	 * @param document 文档上下文
	 * @param appId 应用编号
	 * @param cap 操作列表最大容量
	 */
	public UndoManager2(AppContext2 document, int appId, int cap) {
		// A non-positive cap means no explicit limit was given; the limit then comes from
		// ItemTypes for the document and application, or falls back to 16 when either is missing,
		// so cap 0 with appId -1 gives 16.
		this.document = document;
		if (cap <= 0) {
			if (appId >= 0 && document != null) {
				cap = ItemTypes.getUndoLimit(document, appId);
			} else {
				cap = DEFAULT_LIMIT;
			}
		}
		limit = cap;
		// Only reserves space: a limit of 500 reserves 128 and a limit of 16 reserves 16.
		edits.ensureCapacity(cap >= CAPACITY_CAP ? CAPACITY_CAP : cap);
	}
	
	/**
	 * to clear the ActionList
	 * @see #setLimit
	 */
	public synchronized void clear() {
		// Each action is told to die before the list is emptied, then the cursor goes back to zero
		// so that findUndoItem and findRedoItem find nothing.
		Enumeration enu = edits.elements();
		while (enu.hasMoreElements()) {
			((ActionList)enu.nextElement()).die();
		}
		edits.clear();
		nextIndex = 0;
	}

	/**
	 * Undo action or items
	 */
	@Override
	public synchronized boolean undo() {
		ActionList item;
		// While inProgress, every entry from just below the cursor down to and including the
		// nearest significant one is undone, so insignificant entries above it are undone along
		// the way.
		if (this.inProgress) {
			item = findUndoItem();
			if (item == null) {
				return false;
			}
			if (!undoTo(item)) {
				return false;
			}
		} else {
			if (!super.undo()) {
				return false;
			}
		}
		if (document != null) {
			document.getMergeCache().clear();	//撤销合并单元格对数据影响的缓存
		}
		return true;
	}

	public synchronized boolean undoSteps(int steps) {
		// Steps are capped at the list size, so asking for 50 with 10 entries makes at most 10
		// passes; a failing pass returns false and leaves the earlier passes applied.
		if (steps < 1) {
			return false;
		}
		if (steps > edits.size()) {
			steps = edits.size();
		}

		ActionList item;
		for (int i = 0; i < steps; i++) {
			if (this.inProgress) {
				item = findUndoItem();
				if (item == null) {
					return false;
				}
				// In batch mode a skippable item only moves the cursor down one place; its undo is
				// not called.
				if (AppContext2.batchMode && item.isSkippable()) {
					nextIndex--;
				} else if (!undoTo(item)){
					return false;
				}
			} else{
				if(!super.undo()){
					return false;
				}
			}
		}
		
		if (document != null) {
			document.getMergeCache().clear();	//撤销合并单元格对数据影响的缓存
		}
		return true;
	}

	@Override
	public synchronized boolean canUndo() {
		ActionList item;
		// Only the nearest significant item is asked, so insignificant entries in front of it do
		// not change the answer.
		if (this.inProgress) {
			item = findUndoItem();
			if (item == null || !item.canUndo()) {
				return false;
			}
			return true;
		}else{
			return super.canUndo();
		}
	}

	/**
	 * Redo action or items
	 */
	@Override
	public synchronized boolean redo() {
		ActionList item;
		if (this.inProgress) {
			item = findRedoItem();
			if (item == null) {
				return false;
			}
			if(!redoTo(item)) {
				return false;
			}
		} else {
			if (!super.redo()) {
				return false;
			}
		}
		if (document != null) {
			document.getMergeCache().clear();	//撤销合并单元格对数据影响的缓存
		}
		return true;
	}

	
	public synchronized boolean redoSteps(int steps) {
		if (steps < 1) {
			return false;
		}
		if (steps > edits.size()) {
			steps = edits.size();
		}
		
		ActionList item;
		// In batch mode the shape edits that share an object with the entry at the cursor are
		// gathered first, so that updateGroup can recompute each redone item's row offsets before
		// redoTo runs.
		if (AppContext2.batchMode) {
			int cellMode = -1;
		    Vector grp = new Vector();
		    collectGroup(false, steps, cellMode, grp);
            
            for(int i = 0; i< steps;i++){
            	if (this.inProgress) {
					item = findRedoItem();
					if (item == null) {
						return false;
					}
            		// Skippable items only move the cursor up one place without being redone.
            		if (AppContext2.batchMode && item.isSkippable()){
            			nextIndex++;
            		}else{
            			updateGroup(item, grp);
    					if(!redoTo(item)) {
    						return false;
    					}
            		}
            	} else {
                	if(!super.redo()){
                		return false;
                	}
                }
            }
		} else {
			for (int i = 0; i < steps; i++) {
				if (this.inProgress) {
					item = findRedoItem();
					if (item == null) {
						return false;
					}
					if (!redoTo(item)) {
						return false;
					}
				} else{
					if(!super.redo()){
						return false;
					}
				}
			}
		}
		
		if (document != null) {
			document.getMergeCache().clear();	//撤销合并单元格对数据影响的缓存
		}
		return true;
	}

	@Override
	public synchronized boolean canRedo() {
		ActionList item;
		if (this.inProgress) {
			item = findRedoItem();
			if (item == null || !item.canRedo()) {
				return false;
			}
			return true;
		}else{
			return super.canRedo();
		}
	}
	
	/**
	 * Undoes the entries at the given positions in list order without moving nextIndex; if
	 * inProgress is not set nothing is collected and it still returns true after clearing the
	 * cache. The items are then reversed, orderItems removes the first one and uses it to shift
	 * the others, and each remaining item is marked non-precedent and redone.
	 */
	protected boolean undoItems(List itemIndexes) {
		if (itemIndexes.size() == 0) {
			return false;
		}
		if (itemIndexes.size() > edits.size()) {
			return false;
		}
		// 获取要处理的动作
		List acts = new ArrayList();
		for (Integer index : (List<Integer>) itemIndexes) {
			int i = index;
			if (this.inProgress) {
				ActionList item = (ActionList) edits.get(i);
				if (item == null) {
					return false;
				}
				acts.add(item);
			}
		}
		// 从最后一个动作开始处理，依次向前撤销
		List groups = new ArrayList();
		if (acts.size() > 0) {
			for (int i = 0, size = acts.size(); i < size; i++) {
				ActionList item = (ActionList) acts.get(i);
				if (!item.undo()) {
					return false;
				}
				// Inserting at the front reverses the order: undoing positions 3, 5 and 7 leaves
				// groups holding items 7, 5 and 3.
				groups.add(0, item);
			}
		}
		if (groups.size() > 1) {
			// orderItems removes the first entry from groups, so only the items after it are
			// redone below.
			orderItems(groups, true);
			for (int i = 0, size = groups.size(); i < size; i++) {
				ActionList item = (ActionList) groups.get(i);
				item.setPrecedent(false);
				if (!item.redo()) {
					return false;
				}
			}
		}
		if (document != null) {
			document.getMergeCache().clear(); //撤销合并单元格对数据影响的缓存
		}
		return true;
	}
	
	/**
	 * Mirror of undoItems: the listed entries are redone, orderItems shifts the rest in the
	 * opposite direction, and each remaining item is marked precedent and undone.
	 */
	protected  boolean redoItems(List itemIndexes) {
		if (itemIndexes.size() == 0) {
			return false;
		}
		if (itemIndexes.size() > edits.size()) {
			return false;
		}
		// 获取要处理的动作
		List acts = new ArrayList();
		for (Integer index : (List<Integer>) itemIndexes) {
			int i = index;
			if (this.inProgress) {
				ActionList item = (ActionList) edits.get(i);
				if (item == null) {
					return false;
				}
				acts.add(item);
			}
		}
		// 从最后一个动作开始处理，依次重做
		List groups = new ArrayList();
		if (acts.size() > 0) {
			for (int i = 0, size = acts.size(); i < size; i++) {
				ActionList item = (ActionList) acts.get(i);
				if (!item.redo()) {
					return false;
				}
				groups.add(0, item);
			}
		}
		if (groups.size() > 1) {
			orderItems(groups, false);
			for (int i = 0, size = groups.size(); i < size; i++) {
				ActionList item = (ActionList) groups.get(i);
				item.setPrecedent(true);
				if (!item.undo()) {
					return false;
				}
			}
		}
		if (document != null) {
			document.getMergeCache().clear(); //撤销合并单元格对数据影响的缓存
		}
		return true;
	}
	
	/**
	 * Removes and inspects the first action; unless it is a ShapeSelectionCommand the rest are
	 * returned unshifted. Otherwise each of its children shifts the remaining actions: in forward
	 * mode cell children go through adjustForward and task children through adjustBackward, and
	 * the other mode swaps the two. The list is changed in place and also returned.
	 */
	private List orderItems(List actions, boolean isForward) {
		ActionList action = (ActionList) actions.remove(0);

		if(! (action instanceof app.shape.history.ShapeSelectionCommand)){
			return actions;
		}
		
		Vector actionList = ((app.shape.history.ShapeSelectionCommand) action).getEdits();
		Iterator iterator = actionList.iterator();
		while (iterator.hasNext()) {
			action = (ActionList)iterator.next();
			if(isForward) {	
				if( isCellItem(action) ) {
					adjustForward(action, actions);
				} else if(isTaskItem(action)) {
					adjustBackward(action, actions);	
				}
			} else {	
				if( isTaskItem(action) ) {
					adjustForward(action, actions);
				} else if(isCellItem(action)) {
					adjustBackward(action, actions);	
				}
			}
		}		
		return actions;
	}
	
	private void adjustForward(ActionList action, List actions) {
		// info holds the reference action's offset and length; earlier cell items lower info[0] in
		// place, and that reduction carries over to every later action in the outer loop.
		long[] info = getBounds(action);
		long delt;

		int size = actions.size();
		for(int i = 0; i < size; i++) {
			ActionList tmpAction = (ActionList)actions.get(i);
			long[] infoTmp = getBounds(tmpAction);
			delt = 0;	// 默认增量为0

			// 任务操作需要根据单元格操作动态计算当前索引
			for(int j = i-1; j >= 0; j--) {
				ActionList tmp = (ActionList)actions.get(j);
				if( isCellItem(tmp) ) {
					long[] bounds = getBounds(tmp);
					if(infoTmp[0] > bounds[0]) {
						if(infoTmp[0] < bounds[0] + bounds[1]) {
							delt = infoTmp[0] - bounds[0];
						} else {
							delt = infoTmp[1];
						}

						info[0] -= delt;
					}
				} else if (isTaskItem(tmp)) {
					long[] bounds = getBounds(tmp);
					// An earlier task item at or before this action's offset pushes the offset
					// used in the comparison up by that task's length.
					if(infoTmp[0] >= bounds[0]) {
						infoTmp[0] += bounds[1];
					}
				}
			}

			// 创建新任务，需要计算周期
			long cycle = -1;

			// With reference {10, 5} and an action at offset 12, 12 lies inside 10 to 15 so delt
			// is 2; an action at offset 20 lies past the end and gets delt 5.
			if(infoTmp[0] > info[0]) {
				if(infoTmp[0] < info[0] + info[1]) {
					delt = infoTmp[0] - info[0];

					// 创建新任务，修改周期
					if(isTaskItem(tmpAction)) {
						// For a task action the new length is its length minus the part of the
						// reference range in front of it: length 8 at offset 12 against {10, 5}
						// gives 8 - (5 - 2) = 5.
						cycle = infoTmp[1] - ( info[1] - (infoTmp[0] - info[0]));
						if(cycle < 0) {	// 起始索引>任务范围，修改为空白周期
							cycle = 0;
						}
					}
				} else {
					delt = info[1];
				}
			}

			moveItem(delt, cycle, tmpAction);
		}
	}

	private void adjustBackward(ActionList action, List actions) {
		long[] info = getBounds(action);
		long delt;

		int size = actions.size();
		for(int i = 0; i < size; i++) {
			ActionList tmpAction = (ActionList)actions.get(i);
			long[] infoTmp = getBounds(tmpAction);

			// 任务操作需要根据单元格操作动态计算当前索引
			delt = 0;
			for(int j = i-1; j >= 0; j--) {
				ActionList tmp = (ActionList)actions.get(j);
				if( isCellItem(tmp) ) {
					long[] bounds = getBounds(tmp);

					if(infoTmp[0] > bounds[0]) {
						if(infoTmp[0] < bounds[0] + bounds[1]) {
							delt = infoTmp[0] - bounds[0];
						} else {
							delt = infoTmp[1];
						}

						info[0] -= delt;
					}
				} else if(isTaskItem(tmp)) {
					long[] bounds = getBounds(tmp);
					if(infoTmp[0] >= bounds[0]) {
						infoTmp[0] += bounds[1];
					}
				}
			}

			// 修改任务时只向上修改，不修改周期
			if(infoTmp[0] > info[0]) {
				// Shifting by minus the reference length makes moveItem raise the offset:
				// reference {10, 5} with an action at offset 12 moves it to 17.
				delt = -info[1];
			}

			moveItem(delt, 0, tmpAction);
		}
	}

	/**
	 * Returns {offset, length} for the first recognised piece: a RowTask or CellAlignCommand gives
	 * its own offset and length, and a CellTask, alone or inside a TaskGroup, gives its offset and
	 * the element cache's last key as the length. A ShapeSelectionCommand is searched child by
	 * child first, and when nothing matches the result is {0, 0}.
	 */
	private long[] getBounds(ActionList action) {
		long[] bounds = new long[2];
				
		if(action instanceof app.shape.history.ShapeSelectionCommand) {
			Vector douObjectList = ((app.shape.history.ShapeSelectionCommand)action).getEdits();
			for(int i = 0, size = douObjectList.size(); i < size; i++) {
				ActionList dobj = (ActionList)douObjectList.get(i);
				
				if(dobj instanceof app.project.view.task.RowTask) {
					bounds[0] = dobj.getOffset();
					bounds[1] = dobj.getLength();
					return bounds;
					
				} else if(dobj instanceof app.project.view.task.TaskGroup) {
					Vector tasklist = ((app.project.view.task.TaskGroup)dobj).getEdits();
					for(int j =0, size1 = tasklist.size(); j < size1; j++) {
						ActionList iuai = (ActionList)tasklist.get(j);
						
						if(iuai instanceof app.project.view.task.CellTask) {							
							// 根据单元格操作动态计算当前索引
							bounds[0] = iuai.getOffset();
							bounds[1] = iuai.getElementCache().getLastKey();
							return bounds;
						}
					}
				}
				if(dobj instanceof CellAlignCommand) {
					bounds[0] = dobj.getOffset();
					bounds[1] = dobj.getLength();
					return bounds;
				}
			}
		}
		
		if(action instanceof app.project.view.task.RowTask) {
			bounds[0] = action.getOffset();
			bounds[1] = action.getLength();
			return bounds;
		} else if(action instanceof app.project.view.task.CellTask) {
			bounds[0] = action.getOffset();
			bounds[1] = action.getElementCache().getLastKey();
			return bounds;
		} else if(action instanceof app.project.view.task.TaskGroup) {
			Vector tasklist = ((app.project.view.task.TaskGroup)action).getEdits();
			for(int i =0, size = tasklist.size(); i < size; i++) {
				ActionList iuai = (ActionList)tasklist.get(i);
				
				if(iuai instanceof app.project.view.task.CellTask) {
					// 根据单元格操作动态计算当前索引
					bounds[0] = iuai.getOffset();
					bounds[1] = iuai.getElementCache().getLastKey();
					return bounds;
				}
			}
		}
		if(action instanceof CellAlignCommand) {
			bounds[0] = ((CellAlignCommand)action).getOffset();
			bounds[1] = ((CellAlignCommand)action).getLength();
			return bounds;
		}
		
		return bounds;
	}
	
	/**
	 * A RowTask or CellAlignCommand counts as a cell item, either by itself or as a direct child
	 * of a ShapeSelectionCommand.
	 */
	private boolean isCellItem(ActionList action) {
		if (action instanceof app.shape.history.ShapeSelectionCommand) {
			Vector douObjectList = ((app.shape.history.ShapeSelectionCommand) action).getEdits();
			 	
		    for(int i = 0, size = douObjectList.size(); i < size; i++) {
		    	ActionList dobj = (ActionList)douObjectList.get(i);
		    	if(dobj instanceof app.project.view.task.RowTask) {
					return true;
				} else if(dobj instanceof CellAlignCommand) {
					return true;
				}
		    }
			return false;
		} else {
			if( action instanceof app.project.view.task.RowTask ) {
				return true;
			} else if(action instanceof CellAlignCommand) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A task item is a CellTask alone or a TaskGroup holding one; inside a ShapeSelectionCommand
	 * only a child TaskGroup holding a CellTask counts, not a bare CellTask child.
	 */
	private boolean isTaskItem(ActionList action) {
		if (action instanceof app.shape.history.ShapeSelectionCommand) {
			Vector douObjectList = ((app.shape.history.ShapeSelectionCommand) action).getEdits();
			 	
		    for(int i = 0, size = douObjectList.size(); i < size; i++) {
		    	ActionList dobj = (ActionList)douObjectList.get(i);
		    	if(dobj instanceof app.project.view.task.TaskGroup) {
		    		Vector taskgroup = ((app.project.view.task.TaskGroup)dobj).getEdits();
		    		for(int j = 0, size1 = taskgroup.size(); j < size1; j++) {
		    			ActionList iuai = (ActionList)taskgroup.get(j);
		    			if( iuai instanceof app.project.view.task.CellTask ) {
		    				return true;
		    			}
		    		}
				}
		    }
			return false;
		} else {
			if( action instanceof app.project.view.task.TaskGroup ) {
				Vector taskgroup = ((app.project.view.task.TaskGroup)action).getEdits();
	    		for(int j = 0, size1 = taskgroup.size(); j < size1; j++) {
	    			ActionList iuai = (ActionList)taskgroup.get(j);
	    			if( iuai instanceof app.project.view.task.CellTask ) {
	    				return true;
	    			}
	    		}
			} else if(action instanceof app.project.view.task.CellTask) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Subtracts delt from the offset and, when cycle is zero or more, sets both the length and the
	 * element cache's last key to cycle; a negative cycle leaves the length as it is. An offset or
	 * length at Integer.MIN_VALUE is left unchanged.
	 */
	private void moveItem(long delt, long cycle, ActionList action) {		
		long value = action.getOffset();
		if(value > Integer.MIN_VALUE) {								
			action.setOffset(value - delt);
		}
		
		value = action.getLength();
		if(cycle >= 0 && value > Integer.MIN_VALUE) {							
			action.setLength(cycle);
			ElementCache app = action.getElementCache();
			if(app != null) {
				app.setLastKey(cycle);
			}
		}

		// Compound actions pass the same shift to every child, recursively, so nested parts move
		// together.
		if( action instanceof CompoundEdit ) {
			Vector douObjectList = ((CompoundEdit)action).getEdits();
		    for(int i = 0, size = douObjectList.size(); i < size; i++) {
		    	ActionList dobj = (ActionList)douObjectList.get(i);
		    	moveItem(delt, cycle, dobj);
		    }
		}
	}
	
	@Override
	public synchronized boolean add(ActionList action) {
		if (action == null) {
			return false;
		}
		// Every redoable entry from the cursor on is discarded before appending, so the redo
		// history is lost once a new action is added.
		discardRange(nextIndex, edits.size() - 1);
		boolean added = super.add(action);
		// While inProgress the add is reported as done whatever the base add returned.
		if (this.inProgress) {
			added = true;
		}
		// The cursor moves past the new entry before trimming, so trimToLimit keeps its window
		// around the newest entry.
		nextIndex = edits.size();
		trimToLimit();
		return added;
	}
	
	@Override
	public synchronized void compact() {
		super.compact();
		// Entries from the cursor onward are also dropped after the base compaction.
		discardRange(nextIndex, edits.size() - 1);
	}
	
	@Override
	public synchronized String undoName() {
		// While inProgress, the literal "Undo" is the fallback when nothing can be undone;
		// redoName below works the same way with "Redo".
		return this.inProgress ? (canUndo() ? findUndoItem().undoName() : "Undo") : super.undoName();
	}

	@Override
	public synchronized String redoName() {
		return this.inProgress ? (canRedo() ? findRedoItem().redoName() : "Redo") : super.redoName();
	}
	
	/**
	 * @return the base description followed by the limit and the index of the next add
	 */
	@Override
	public String toString() {
		return super.toString() + " limit: " + limit + " indexOfNextAdd: " + nextIndex;
	}

	// ********************** internal code **********************
	/**
	 * @return the limit on the number of items
	 * @see #setLimit
	 */
	public synchronized int getLimit() {
		return limit;
	}

	/**
	 * @return the index of the next item to be added. If the item list
	 * is empty then the returned value is 0
	 * @see #add
	 */
	public synchronized int getIndex() {
		// A negative cursor is reset to zero here as a side effect, so callers never see a value
		// below zero.
		int ret = nextIndex;
		if (ret < 0) {
			nextIndex = ret = 0;
		}
		return ret;
	}

	/**
	 * Set limit and clear item list.
	 * @see #getLimit
	 */
	public synchronized void setLimit(int limit) {
		// Clearing first means the new limit applies to an empty list rather than trimming the
		// existing entries.
		clear();
		this.limit = limit;
	}

	/**
	 * Moves the cursor down one entry at a time, undoing each, until the target itself has been
	 * undone; it returns false at the bottom of the list or when an undo fails, leaving the cursor
	 * where it stopped. With cursor 5 and the target at index 2, entries 4, 3 and 2 are undone and
	 * the cursor ends at 2.
	 */
	public boolean undoTo(ActionList target) {
		ActionList item;
		boolean done = false;
		while (!done) {
			if (nextIndex <= 0) {
				return false;
			}
			item = (ActionList) edits.get(--nextIndex);
			if (!item.undo()) {
				return false;
			}
			if (item == target) {
				done = true;
			}
		}
		return true;
	}

	/**
	 * Redoes from the cursor upward, inclusive, until the target has been redone: with cursor 2
	 * and the target at index 4, entries 2, 3 and 4 are redone and the cursor ends at 5.
	 */
	public boolean redoTo(ActionList target) {
		ActionList item;
		boolean done = false;
		while (!done) {
			if (nextIndex >= edits.size()) {
				return false;
			}
			item = (ActionList) edits.get(nextIndex++);
			if (!item.redo()) {
				return false;
			}
			if (item == target) {
				done = true;
			}
		}
		return true;
	}

	/**
	 * Searches downward from just below the cursor and returns the first significant entry, or
	 * null; insignificant entries are skipped here but still undone by undoTo.
	 */
	public ActionList findUndoItem() {
		ActionList item;
		// start at the next position (exclusive)
		for (int i = nextIndex; i > 0; ) {
			item = (ActionList) edits.get(--i);
			if (item.isSignificant()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Searches upward from the cursor inclusive; the i >= 0 guard means a negative cursor finds
	 * nothing.
	 */
	public ActionList findRedoItem() {
		int size = edits.size();
		ActionList item;
		// start at the next position (inclusive)
		for (int i = nextIndex; i < size && i >= 0; ) {
			item = (ActionList) edits.get(i++);
			if (item.isSignificant()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * discard items in current range from first to last
	 */
	private void discardRange(int first, int last) {
		// Removes from the top of the range downward, calling die on each entry, and stops at the
		// first index outside the list. The cursor is then shifted: discarding 0 to 2 with cursor
		// 5 leaves it at 2, and discarding 3 to 6 with cursor 4 moves it to 3.
		if (first > last) {
			return;
		}
		for (int i = last; i >= first; i--) {
			if (i >= edits.size() || i < 0) {
				return;
			}
			((ActionList) edits.get(i)).die();
			edits.removeElementAt(i);
		}
		if (nextIndex > last) {
			// a range before the next item was discarded
			nextIndex -= last - first + 1;
		} else if (nextIndex >= first) {
			// in the range that was discarded -- move back as far as possible
			nextIndex = first;
		}
	}
	
	/**
	 * trim capacity to limit, first expunging extra space
	 */
	private void trimToLimit() {
		// A limit of zero or below means no trimming. Otherwise a window of limit entries centred
		// on the entry just below the cursor is kept and the rest are discarded from both ends.
		if (limit <= 0) {
			return;
		}
		int size = edits.size();
		if (size > limit) {
			int before = limit / 2;
			int after = before;
			int first = nextIndex - 1 - before;
			int last = nextIndex - 1 + after;
			// odd limit values
			if ((last - first + 1) > limit) {
				first++;
			}
			// can't exceed bounds of item list
			if (first < 0) {
				last -= first;	// retain limit, make up in the after range
				first = 0;
			}
			if (last >= size) {
				int diff = size - last - 1; // negative
				last += diff; // retain limit, make up in the before range
				first += diff;
			}
			// The tail is discarded first so that the head range, whose removal also shifts the
			// cursor, still refers to valid indexes.
			discardRange(last + 1, size - 1);
			discardRange(0, first - 1);
		}
	}

	// ****************** listener notification ******************
	public void onBeforeUndo() {
	}

	public void onAfterUndo() {
		// noop
	}

	public void onBeforeRedo() {
		// noop
	}

	public void onAfterRedo() {
		// noop
	}
	
	/**
	 * Undo names run from the newest undoable entry downward, so cursor 3 gives the names of
	 * entries 2, 1 and 0; redo names run from the cursor upward. Null rather than an empty array
	 * is returned when that side has nothing.
	 */
	public String[] getHistoryNames(boolean forUndo) {
		int index = getIndex();
		if (forUndo) {
			if (index == 0) {
				return null;
			}
			String[] names = new String[index]; 
			for (int i = 0; i < index; i++) {
				names[i] = ((ActionList)edits.get(index - i - 1)).getPresentationName();
			}
			return names;
		} else {
			int count = edits.size() - index;
			if (count <= 0) {
				return null;
			}
			String[] names = new String[count];
			for (int i = count; i-- > 0; ) {
				names[i] = ((ActionList)edits.get(i + index)).getPresentationName();
			}
			return names;
		}
	}

	
	/**
	 * Appends " (U)" or " (R)" to the name, and returns null when the action is not available.
	 */
	public String getActionLabel(boolean isUndo) {
		String actionLabel = null;
		if (isUndo) {
			if (canUndo()) {
				actionLabel = undoName();
				actionLabel = actionLabel.concat(" (U)");
			}
		} else {
			if (canRedo()) {
				actionLabel = redoName();
				actionLabel = actionLabel.concat(" (R)");
			}
		}
		return actionLabel;
	}
	
	/**
	 * 方便函数
	 * @param index
	 */
	public synchronized void setItemState(int index, boolean isPrecedent) {
		if (edits.size() >= index) {
			ActionList iua = (ActionList) edits.get(edits.size() -index);
			iua.setPrecedent(isPrecedent);
			if ((iua instanceof ListTableView) && ((ListTableView) iua).getEdits().size() == 1){
				ActionList iua1 = (ActionList) ((ListTableView) iua).getEdits().get(0);
					iua1.setPrecedent(isPrecedent);
			}
		}
	}
	
	/**
	 * Starts at the cursor, or maxCount entries below it when isPrid is set, and unwraps a
	 * ListTableView that holds a single action. Only when that entry is a ShapeEditCommand2 with a
	 * shape and a start other than -1 does it scan maxCount entries from the start, adding every
	 * ShapeEditCommand2 whose shape has the same object ID to group; otherwise group is left
	 * unchanged.
	 */
	public void collectGroup(boolean isPrid, int maxCount, int specialFlag, Vector group){		
		int indexStart = isPrid ? nextIndex -  maxCount : nextIndex;
		CompoundEdit iua = (CompoundEdit)edits.get(indexStart);/*可能为ListTableView嵌套*/
		if ((iua instanceof ListTableView) && 
				iua.getEdits().size() == 1){
			iua = (CompoundEdit)((CompoundEdit)edits.get(indexStart)).getEdits().get(0);
		}
		if ((iua instanceof ShapeEditCommand2) && ((ShapeEditCommand2)iua).getShape() != null && (((ShapeEditCommand2)iua).getStart() != -1)){
			int objectId = ((ShapeEditCommand2)iua).getShape().getObjectID();
			for(int i = 0;i < maxCount; i++){
				iua = (CompoundEdit) edits.get(indexStart +i);
				if ((edits.get(indexStart +i) instanceof ListTableView) && 
						((ListTableView)edits.get(indexStart +i)).getEdits().size() == 1){
					iua = (CompoundEdit)((ListTableView)edits.get(indexStart +i)).getEdits().get(0);
				}
				if((iua instanceof ShapeEditCommand2) 
						&& (((ShapeEditCommand2)iua).getShape().getObjectID() == objectId)){					
						group.add((ShapeEditCommand2)iua);
					}
			}	
		}else{
			return;/*撤销没有关联的修改*/
		}
	}
	
	/**
	 * Acts only when the action, unwrapped from a single-action ListTableView, is a
	 * ShapeEditCommand2 already in group. Each RowTask among its children, directly or one level
	 * down in a CompoundEdit, gets the offset from computeOffsetSmart for the action's position in
	 * the list; a direct RowTask child also sets the command's own offset.
	 */
	public void updateGroup(ActionList definate, Vector group){		
		ActionList iua = definate;
		if ((iua instanceof ListTableView) && 
				((ListTableView) iua).getEdits().size() == 1){
			iua = (ActionList)((ListTableView)iua).getEdits().get(0);
		}
		if ((iua instanceof ShapeEditCommand2) && group.size() > 0){
			Vector  subActs = ((ShapeEditCommand2) iua).getEdits();			
			if (group.contains(iua) && group.size() > 0){
				for (int i = 0; i < subActs.size(); i++){
					if (subActs.get(i) instanceof app.project.view.task.RowTask){
						long[] offsets = ((ShapeEditCommand2) iua).computeOffsetSmart(edits, edits.indexOf(iua), 0);
						((app.project.view.task.RowTask)subActs.get(i)).setOffset(offsets[0]);
						((ShapeEditCommand2) iua).setOffset(offsets[0]);
					}else if (subActs.get(i) instanceof CompoundEdit){
						Vector subSubActs = ((CompoundEdit)subActs.get(i)).getEdits();
						for (int j = 0; j < subSubActs.size(); j++){
							if (subSubActs.get(j) instanceof app.project.view.task.RowTask){
								((app.project.view.task.RowTask)subSubActs.get(j)).setOffset(((ShapeEditCommand2) iua).computeOffsetSmart(edits, edits.indexOf(iua), 0)[0]);
							}
						}
					}
				}
			}else{
				return;/*撤销没有关联的修改*/
			}
		}else{
			return; /*撤销没有关联的修改*/
		}
	}
	
	public void advance(int amount) {
		// Moves the cursor without undoing or redoing anything and without range checks, so
		// callers must keep it between 0 and the list size.
		nextIndex = nextIndex + amount;
	}
	
	/**
	 * 直接调用父类的撤销
	 */
	public boolean undoBase() {
		// Bypasses the cursor logic and the merge cache clearing done by undo.
		return super.undo();
	}
	
	public boolean redoBase() {
		// Bypasses the cursor logic and the merge cache clearing done by redo.
		return super.redo();
	}
}
