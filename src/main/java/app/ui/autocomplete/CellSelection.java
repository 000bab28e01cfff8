/*
 * Selection model that stores cells in the form produced by the sheet's encodeCell, using an
 * encoding kind fixed at construction from the sheet index. setCells encodes and filters incoming
 * ids, and getCellIds decodes them again. activateCell makes a cell active on the sheet and
 * notifies the registered SelectionListeners while isUpdating reports true. release drops the
 * sheet, the cells and the listener list, so it must be the last call.
 */
package app.ui.autocomplete;

import emo.interfaces.spreadsheet.SelectionModel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.ModelEvent;
import emo.interfaces.spreadsheet.SelectionListener;

import javax.swing.event.EventListenerList;

/***
 * 单元格选区的具体实现，主要用于以通用的方式返回单元格的坐标值，
 * 在创建的时候在这里直接传入了需要依赖的sheet。
 */
public class CellSelection implements SelectionModel {
	
	/**
	 * 它需要知道自己是哪一种选区，以便知道怎么去生成坐标
	 */
	private byte kind;
	
	private int sheetIndex;
	/** 所依赖的sheet */
	private SpreadsheetView sheet;
	private int[] cellIds;
	private int resolved;

	public CellSelection(SpreadsheetView sheet, int sheetIndex) {
		this.sheet = sheet;
		this.sheetIndex = sheetIndex;
		//此编号范围内的选区使用另一种坐标转换方式
		this.kind = sheetIndex >= 465537 && sheetIndex <= 475536 ? (byte) 0x0A : (byte) 0;
		this.cellIds = new int[0];
	}
	
	protected void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	public void setCells(int[] cellIds) {
		int len = cellIds.length;
		this.cellIds = new int[len];
		//将原始的cellIds转换成引用值
		for (int k = 0; k < len; k++) {
			this.cellIds[k] = sheet.encodeCell(this.kind, cellIds[k]);
		}
		
		//处理可能引用不存在的坐标
		int count = 0;
		int[] valid = new int[len];
		for (int k = 0; k < len; k++) {
			// Encoded values of zero or below are dropped.
			if (this.cellIds[k] > 0)
			    valid[count++] = this.cellIds[k];
		}
		
		// This branch also covers an empty input array. The active cell, as getActiveCell returns
		// it, becomes the only entry and is selected on the sheet in decoded form.
		if (count == 0) {	//	所有的被转换的坐标都不是正确的坐标，那么我们就强制选中活动单元格
			//选中活动单元格
			this.cellIds = new int[]{sheet.getActiveSelection().getActiveCell()};
			this.sheet.selectCells(new int[]{sheet.decodeCell(sheet.getActiveSelection().getActiveCell())}, sheetIndex, 0L);
		} else {
			//只保留有效的坐标
			this.cellIds = new int[count];
			System.arraycopy(valid, 0, this.cellIds, 0, count);
		}
	}
	
	public int[] getEncodedCells() {
		return cellIds;
	}
	
	public int[] getCellIds() {
		int len = cellIds.length;
		int[] convertd = new int[len];
		for (int k = 0; k < len; k++) {
			convertd[k] = sheet.decodeCell(cellIds[k]);
		}
		return convertd;
	}
	
	public void activateCell(int resolved) {
		/** 计算resolved单元格的坐标 */
		this.resolved = sheet.encodeCell(this.kind, resolved);
		
		this.sheet.setActiveCell(sheetIndex, resolved);
		
		//发射模型的变化，期间标记为正在更新
		updating = true;
		this.fireChange(0);
		//重置状态
		updating = false;
	}
	
	public int getResolved() {
		return resolved;
	}

	public void addSelectionListener(SelectionListener l) {
		listeners.add(SelectionListener.class, l);
	}

	public void removeSheetListener(SelectionListener l) {
		if (listeners != null)
			listeners.remove(SelectionListener.class, l);
	}
	
	private void fireEvent(ModelEvent event){
	    Object[] listeners = this.listeners.getListenerList();
	    // Walks the listener array's type/listener pairs from the end, so the most recently added
	    // listener is notified first.
	    int i = listeners.length-2;
	    while (i>=0) {
		if (listeners[i]==SelectionListener.class)
		    ((SelectionListener) listeners[i+1]).onSelectionChanged(event);
		i-=2;
	    }
	}
	
    public void fireChange(int id) {
		ModelEvent event = new ModelEvent(this, id, sheet.getActiveSheet());
		fireEvent(event);
	}
    
    /** 把数据都清掉，便于执行垃圾回收机制 */
    public void release() {
    	this.cellIds = null;
    	this.sheet = null;
    	//去除监听器
    	Object[] listeners = this.listeners.getListenerList();
	    for (int i = listeners.length-2; i>=0; i-=2) {
	    	if (listeners[i]==SelectionListener.class) {
	    		this.listeners.remove(SelectionListener.class, ((SelectionListener) listeners[i+1]));
	    		listeners[i+1] = null;
	    	}
		}
	    this.listeners = null;
    }
    
    private EventListenerList listeners = new EventListenerList();
    
    boolean updating;
    
    public boolean isUpdating() {
		return updating;
	}

}
