/*
 * A check-box list of the distinct values of a filter column, built from a flat items vector. Each
 * entry takes three slots, and only the first of each triple is displayed. Row 0 acts as a
 * select-all box, and mouse presses keep it and the other rows in step. Moving or dragging the
 * pointer selects the row under it. A one-shot timer started by scheduleFocus selects the row
 * matching the active cell's value. commitSelection hands the chosen triple to the context, or
 * passes the selection to its custom format painter.
 */
package app.filter.view;

import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import game.commonkit.SheetUtils;
import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 自定义筛选的列表
 */
class FilterList extends SelectionListBase implements ActionListener {
	
	/**
	 * 此类的序列化标识
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 保存鼠标指针图标的地方
	 */
	Cursor savedCursor;
	
	/**
	 * 保存初始上下文信息对象
	 */
	DropDownList context;
	
	/**
	 * 数据项列表
	 */
	Vector items;
	
	/**
	 * 所选项标记，对应于复选框的选中状态，
	 * 其中第一个标记分别表示对当前列所有项的选中或取消选中
	 */
	boolean[] selectedFlags; 
	
	/**
	 * 前次所选中的项序号
	 */
	int lastSelected = -1; 
	
	/**
	 * 所属的下拉列表
	 */
	final DropDownList owner;
	
	
	/**
	 * 创建自定义筛选列表对象
	 */
	protected FilterList( DropDownList owner, DropDownList context, Vector items, boolean[] flags ) {
		super(new FilterListModel(owner, items));
		this.owner = owner;
		
		SelectionListBase.setColor(this);
		
		this.context = context;
		this.setCellRenderer(new ItemRenderer());
		
		final float zoom = context.fontSize;
		// Row height is BUTTON_SIZE times the zoom. dragSelect divides by the same height to map a
		// y position to a row.
		this.setFixedCellHeight((int)(DropDownList.BUTTON_SIZE * zoom)); // 行高乘以缩放系数	
		
		this.setLocation(0,UIConstants.DPIAdjust(20)); 
		
		enableEvents(
				AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK
				| AWTEvent.KEY_EVENT_MASK);			
		
		this.setItems(items, flags);
		
		// Font size is 12 points scaled by both the zoom and the DPI factor.
		final Font cachedFont = SheetUtils.getCachedFont(UIConstants.FONT_NAME, Font.PLAIN, (int) (12 * zoom * UIConstants.DPIZoom));
		this.setFont(cachedFont);
	}

	@Override
	public boolean hasFocus() {
		// Reports focus whether or not the list actually owns it.
		return true;
	}


	/**
	 * 指定组件获取焦点 
	 */
	protected void scheduleFocus() {
		// The single 50 ms tick calls actionPerformed, while focus is requested right away.
		Timer ft=new Timer(50, this);
		ft.setRepeats(false);
		ft.start();		
		this.requestFocus();	
	}
	
	
	/**
	 * 初始化设置所列显示项及选中状态
	 */
	public void setItems(Vector items, boolean[] flags) {
		// A null vector leaves the current data and flags untouched.
		if (items == null) {
			return;
		}
		this.items = items;
		this.selectedFlags = flags;
		// One row per triple: twelve slots give four rows taken from slots 0, 3, 6 and 9. flags
		// must have at least that many entries.
		int len = items.size()/3;
		Object objs[] = new Object[len];			
		for(int i=0;i<len;i++){
			Object obj = items.elementAt(i*3);
			// A stored value of a single quote is displayed as an empty row.
			if("'".equals(obj)){//如果显示值为 ' ，直接显示为空
				 objs[i]="";
			}else{
				 objs[i]=obj;
			}
		}
		ListItem[] data = new ListItem[len];
		for (int i=0; i<len; i++) {
			data[i] = new ListItem(objs[i], flags[i]);
		}
		super.setListData(data);
	}
	
	
    /**
     * 处理鼠标事件：全选项与其他项的联动及光标切换
     */
	@Override
	public void processMouseEvent(MouseEvent e) {
		// The superclass handles the press first, so the checked state read below already reflects
		// the click.
		super.processMouseEvent(e);
		boolean isLeftMouseButton=false;
		switch(e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
		   isLeftMouseButton=SwingUtilities.isLeftMouseButton(e);
		  if(isLeftMouseButton){
	        int selected = this.getSelectedIndex();
	        boolean selectFlag = false;
			// 如果所选框为全部
	        if (selected == 0) {
              // 获取所选状态
	          selectFlag = isSelected(selected); 
	          // Clicking row 0 copies its new state to every row from 1 to itemCount - 1.
	          for(int i=1; i<this.context.itemCount; i++){
	        	 this.setSelected(selectFlag, i);
	          }
	        } else {
	          // Clicking any other row checks row 0 only when every other row in the model is
	          // checked. Otherwise it clears row 0.
	          final int size = getModel().getSize();
	          selectFlag = true;
	          for(int i=1; i<size; i++){
	        	  if (!isSelected(i)) {	        	  
	            		selectFlag = false;
	            		break;
	            	}
	          }
	          this.setSelected(selectFlag, 0);	         
	        }
		  }
		  break;

		case MouseEvent.MOUSE_RELEASED:
			super.processMouseEvent(e);
			repaint();
			break;
				
		case MouseEvent.MOUSE_ENTERED:
			showDefaultCursor();
			break;
			
		case MouseEvent.MOUSE_EXITED:
			restoreCursor();
			break;
		}			
	}
	
	
	/**
	 * 提交选中值信息
	 */
	void commitSelection() {
		this.getSelectedIndices();		
		// The lead selected index decides what is committed. The popup is hidden first, and
		// nothing is committed when no row is selected.
		lastSelected = this.getSelectedIndex();
		
		this.context.showSimple(false, false);
		if ( lastSelected < 0)
			return;
		
		if (this.context.format == null) 
		{
			// Passes the three slots of the chosen triple to the context.
			this.context.commitValue( 
					                   this.items.elementAt(lastSelected * 3), 
							           this.items.elementAt(lastSelected * 3 + 1),
							           this.items.elementAt( lastSelected * 3 + 2) 
							        );
		}
		else  //格式定制
		{
			// A custom format receives the displayed value, the context's cell, the row index and
			// the model size instead.
			this.context.format.paint(
					this.context.sheet.getAppContext(),
					this.context.getSheet(),
					this.getSelectedValue(),
					this.context.row,this.context.column,lastSelected,
					this.getModel().getSize()
				);
		}		
	}
	
	
	/**
	 * 显示默认光标
	 */
	void showDefaultCursor() {
		// The original cursor is captured only once, so repeated enters keep it.
		if (savedCursor == null)
    		savedCursor = this.getCursor();

			super.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	
	/**
	 * 恢复光标
	 */
	void restoreCursor() {
			super.setCursor(savedCursor);	
	}
	
	/**
	 * 鼠标移动或拖动时跟随选中
	 */		
	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		
		switch (e.getID()) {
			case MouseEvent.MOUSE_DRAGGED:
			case MouseEvent.MOUSE_MOVED:
				dragSelect(e);
				break;
		}
	}
	
	
	/**
	 * 拖动选中
	 */
	void dragSelect(MouseEvent e) {
		int row, y;	
		final float zoom = this.context.fontSize;
		
		Rectangle vis = this.getVisibleRect();
		y = e.getY();
		// y is clamped into the visible rectangle, and a point below the bottom is moved up by one
		// row height. With a row height of 20, y = 65 gives row 3, which is then limited to the
		// range 0 to itemCount - 1.
		y = y < vis.y ? vis.y : y > vis.y + vis.height ? vis.y + vis.height
				- (int)(DropDownList.BUTTON_SIZE * zoom) : y;
		row = y / (int)(DropDownList.BUTTON_SIZE * zoom);
		row = row < 0 ? 0 : Math.min(row, this.context.itemCount - 1);
		this.setSelectedIndex(row);
	}

	
	/**
	 * 定时器触发：选中当前单元格的值所在项
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Reads the active cell of the edit target. Only constant values are matched, by their
		// display string, and the list scrolls so up to seven rows below the match are visible.
		SheetModel2 model = this.context.getSheet().getEditTarget();
		int row, col;
		Object obj;
		
		row = model.getActiveRow();
		col = model.getActiveColumn();		
		obj = model.getValueAt(row, col);
		
		if (SheetUtils.isConstantValue(obj)) {
			this.setSelectedValue(SheetUtils.toDisplayString(model.getSheet(),
					obj, model.getCellStyle(row, col)), true);
			this.ensureIndexIsVisible(getSelectedIndex() + 7);
		}
	}

	
}
