/*
 * Shows filter values as a checkbox tree whose first root child is a select-all row, sometimes
 * followed by a row that adds the current selection to the filter. A press on a checkbox goes to
 * nodeStateChanged, which pushes the new check down to descendants, recomputes ancestors through
 * updateParentStates and getCheckState, then resyncs the select-all row from the other root
 * children. paintComponent draws each visible row itself, including a hover band with a count
 * percentage and a "filter only this item" button. It stores clipX and extraOffset, which
 * processMouseEvent reads to hit-test that button before asking the listener to apply the filter.
 */
package app.filter.dialog;

import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.ETree;
import emo.ebeans.ETreeNode;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.Icon;

import app.format2.CellStyle2;
import app.sheet.view.SheetView;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.system.ErrorLog;
import ui.LayoutMetrics;

/**
 * Rows live in the inherited nodes vector in display order and each one is cast to SearchTreeNode,
 * so the tree must be built only from SearchTreeNode instances.
 */
public class FilterTree extends ETree{
	AppContext2 context;
	
	/**
	 * Row to scroll into view on the next paint; paintComponent acts on it only when it is zero or
	 * more and then resets it to -1.
	 */
	private int pendingScrollRow;

	
	/**
	 * Row index of selectedNode within nodes, refreshed by nodeStateChanged and reset to -1 by
	 * clearSelection.
	 */
	private int selectedIndex = -1;
	/**
	 * Created lazily and added as a child the first time a row is painted through customRenderer.
	 */
	private javax.swing.CellRendererPane rendererPane;
	/**
	 * When non-null, row text is painted through getRendererComponent instead of the built-in
	 * label, count and hover drawing.
	 */
	private java.lang.Object customRenderer;
	
	/**
	 * Row under the mouse, or -1; set by contains, cleared when the mouse leaves, and read by
	 * paintComponent to draw the hover band.
	 */
	protected int hoverRow = -1 ;
	
	/**
	 * Receives selectAllOrInvert and applyFilter calls from mouse presses; only the three-argument
	 * constructor sets it.
	 */
	private MainFrame listener;
	/**
	 * labelWidth plus leftMargin give the left edge of the hover button region, used both when
	 * painting it and when hit-testing presses.
	 */
	private final int labelWidth = UIConstants.DPIAdjust(110);  
	private final int leftMargin = UIConstants.DPIAdjust(34);
	/**
	 * Left edge of the last paint clip, stored by paintComponent so mouse hit tests line up with
	 * what was drawn.
	 */
	private int clipX=0;
	/**
	 * Extra rightward shift of the hover button, set in paintComponent to the clip width beyond
	 * 213 scaled pixels; it keeps its last value when the clip later narrows.
	 */
	private int extraOffset=0;
	
	/**
	 * Builds the tree without a listener and without the white background set by the other
	 * constructor.
	 */
	public FilterTree(AppContext2 games,ETreeNode root) {
		super(root, 4194330);
		this.context=games;
		setupTree();
	}
	
	public FilterTree(AppContext2 games,ETreeNode root,MainFrame listener) {
		super(root, 4194330);
		this.context=games;
		this.listener=listener;
		this.setBackground(Color.white);
		setupTree();
	}
	

	/**
	 * Sets row and control sizes to 16 scaled pixels, which drive the x offsets in painting and
	 * hit testing, and forces a 12-point scaled plain font when the UI font differs.
	 */
	private void setupTree() {
		controlSize = UIConstants.DPIAdjust(16);
		rowHeight = UIConstants.DPIAdjust(16);
		if(UIConstants.FONT.getSize()!=UIConstants.DPIAdjust(12)){
			setFont(new Font(UIConstants.FONT_NAME,Font.PLAIN,UIConstants.DPIAdjust(12)));
		}
		try{
			// A failure here is logged rather than thrown, so construction still completes.
			nodeChanged(root, 17);
		}catch (Exception e) {
			ErrorLog.log(e);
		}
		// Non-opaque; visible rows get their background from fillBackground inside paintComponent.
		setOpaque(false);	

	}

	/**
	 * Labels come straight from toString; paintComponent and nodeStateChanged compare them with
	 * the fixed select-all, search-all and add-selection strings.
	 */
	@Override
	public String getTreeNodeName(ETreeNode node, boolean selected) {
		return node.toString();
	}

	/**
	 * Returning false refuses every rename.
	 */
	@Override
	public boolean renameTreeNode(ETreeNode node, String name, boolean canceled) {
		return false;
	}

	/**
	 * No icons, so paintComponent skips the icon step and text starts right after the checkbox
	 * column.
	 */
	@Override
	protected Icon getTreeNodeIcon(ETreeNode node, boolean expanded,
			boolean selected) {
		return null;
	}

	/**
	 * Popup requests are ignored; processMouseEvent also returns early on popup triggers.
	 */
	@Override
	public void popup(ETreeNode node, int x, int y, int clicks) {
		
	}

	
	/**
	 * Rows outside 0 to size-1 reach ensureVisible with a null node.
	 */
	public void scrollToRow(int row){
		SearchTreeNode node=getRowNode(row);
		
		ensureVisible(node, row,false);
		
	}
	
	/**
	 * Returns null for an out-of-range row; a row that is not a SearchTreeNode would throw
	 * ClassCastException.
	 */
	protected SearchTreeNode getRowNode(int row){
		SearchTreeNode node=null;
		if(row>=0&&row<nodes.size()){
			node=(SearchTreeNode)nodes.get(row);
		}
		
		return node;
	}

	
	
	
	/**
	 * Selects the row's node through the superclass; a row out of range passes null.
	 */
	public void selectRow(int row){
		super.setSelectedNode(getRowNode(row),row);
		 
	}
	
	/**
	 * Repaints the full-width strip of the old selection before dropping it; with nothing selected
	 * the call does nothing.
	 */
	public void clearSelection(){
		 
		if(selectedNode != null) {
			int y = (int) ((SearchTreeNode) selectedNode).getY();
			int height = (int) ((SearchTreeNode) selectedNode).getHeight();
			this.repaint(0, y, getWidth(), height);
			selectedNode=null;
			selectedIndex=-1;
		}
	}
	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	/**
	 * State 2 is the check toggle sent by mouse presses: the node's check is inverted and spread
	 * as below; any other state only refreshes selectedIndex.
	 */
	@Override
	protected void nodeStateChanged(ETreeNode node, int state) {
		  
		if(node==null)return;
		 
		if(state==2){	
			// New value is the inverse of the node's own check, so two calls in a row restore it.
			boolean checked = !(((SearchTreeNode) node).isChecked());
			
			 ((SearchTreeNode) node).setChecked(checked);  
			paintNode(node, -1, 2);
			   
			// The add-selection row only flips itself, with no cascade and no select-all resync.
			if(((SearchTreeNode)node).toString().equals("将当前所选内容添加到筛选器"))
			{
				return;
			}
			else{
				
				
				// Every descendant except nodes whose flags are exactly 64 takes the new check and
				// is repainted.
				if(((SearchTreeNode) node).getChildCount() != 0) {   
					SearchTreeNode nextInRow = null;  
					for(Enumeration e = ((SearchTreeNode) node).depthFirstEnumeration();
							e.hasMoreElements();) {
						nextInRow = (SearchTreeNode) e.nextElement();
						if (nextInRow.getFlags() == 64) {
							continue;
						}
								
						nextInRow.setChecked(checked);
						nodeChanged(nextInRow, 32); 

					}
				}	  
				
				// Ancestors are recomputed after descendants change, since getCheckState reads the
				// descendants' checks.
				updateParentStates(node, checked);	
				
 
				if(selectedNode!=null)
				{
					
					selectedIndex=indexOfNode(selectedNode);
				}
				
				SearchTreeNode nextInRow = null;
				
				// Root child 0 is taken to be the select-all row.
				SearchTreeNode checkallnode=(SearchTreeNode) root.getChildAt(0);
				// 全选节点
				if(checkallnode==null)
				{
					return;
				}
				else
				{
					int checked_count = root.getChildCount();
					
					// Toggling select-all copies its check to every root child and their
					// descendants, walking from the last child down to index 0; the add-selection
					// row and flag-64 nodes are skipped.
					if((checked_count > 0&&node==checkallnode)){ 
						while(checked_count-- > 0) { 
							 
							SearchTreeNode child = (SearchTreeNode) root.getChildAt(checked_count);
							if(!child.toString().equals("将当前所选内容添加到筛选器")&&child.getFlags() != 64) { 
								     
								child.setChecked(checked); 	
								 
								if(child.getChildCount() != 0) {
									 
									for(Enumeration e = (child).depthFirstEnumeration();
											e.hasMoreElements();) {
										nextInRow = (SearchTreeNode) e.nextElement();
										if (nextInRow.getFlags() == 64) { 
											continue;
										}

										 
										nextInRow.setChecked(checked);
										
										nodeChanged(nextInRow, 32);
									}
								}   
								
								// Only children with index below 10001 are repainted, in line with
								// the 10000-row painting limit.
								if(checked_count < 10001)
								{
									nodeChanged(child, 32); 
								}	 
							}  
						}
					}
					else{
						int count;
						byte allbyte;
						// For any other row, select-all mirrors the other root children when they
						// all share one select-state byte. Example: children select-all, A, B, C
						// with A's byte 2: the loop compares C and B, count reaches 4, equals the
						// child count, so select-all becomes checked with state 2; one differing
						// byte leaves it unchecked with state 1.
						if(checked_count > 1){ 
							nextInRow = (SearchTreeNode) root.getChildAt(1);
							// When slot 1 holds the add-selection row, the reference byte comes
							// from slot 2 and slots 0 to 2 count as matched from the start.
							if("将当前所选内容添加到筛选器".equals(nextInRow.toString())){
								count = 3;
								
								allbyte=((SearchTreeNode) root.getChildAt(2)).getSelectStateByte();
								
								while(checked_count-- > 3) {
									nextInRow = (SearchTreeNode) root.getChildAt(checked_count);
									
									
									if(allbyte == nextInRow.getSelectStateByte()) {
										count++;
									}
									 
								}
							}
							else{
								allbyte=nextInRow.getSelectStateByte();
								count = 2;
								
								while(checked_count-- > 2) {
									nextInRow = (SearchTreeNode) root.getChildAt(checked_count);
									
									
									if(allbyte == nextInRow.getSelectStateByte()) {
										count++;
									}
								
								}
							}
							
							if(count == root.getChildCount()) {
								if(count==2){
									 checkallnode.setChecked(allbyte == 2);
									 checkallnode.setSelectState(allbyte);
								}
								else{
									 checkallnode.setChecked(allbyte == 2);
									 checkallnode.setSelectState(allbyte);
								}
							}
							else {
								 // Mixed children put select-all in state 1 with its check
								 // cleared.
								 checkallnode.setChecked(false);
								 checkallnode.setSelectState((byte) 1);
							}
							
							nodeChanged(checkallnode, 32); 
							
						}
						
					}
					
				}
				
			}
		}
		else{
			// Non-toggle states just resync selectedIndex with the current selection.
			if(selectedNode!=null)
			{
				
				selectedIndex=indexOfNode(selectedNode);
			}
		}
		
		 
	}
	/**
	 * Linear identity search of the visible rows; -1 for null input or a node not currently in
	 * nodes.
	 */
	private int indexOfNode(ETreeNode node){
		if(nodes==null||node==null)
		{
			return -1;
		}
			
		for (int i = 0, size = nodes.size(); i < size; i++) {
			ETreeNode rowNode = (ETreeNode) nodes.get(i);
			if(rowNode==node) {
				return i;
			}
			
		}
		
		return -1;
	}
	/**
	 * Returns 2 when all considered descendants are checked, 0 when all are unchecked, 1 when
	 * mixed; the node itself and nodes with flags exactly 68 are ignored. 0 also comes back when
	 * bit 4 of state is clear or nothing is considered. Example: a checked child followed by an
	 * unchecked one returns 1 at the second child.
	 */
	protected int getCheckState(ETreeNode node) {
		SearchTreeNode snode = (SearchTreeNode) node;
		 
		if((snode.state & 4) != 0) {
			boolean checked  = false,first = true; 
			for(Enumeration e = ((SearchTreeNode) node).depthFirstEnumeration();e.hasMoreElements();) {
				SearchTreeNode n = (SearchTreeNode) e.nextElement();
				if(n != node && n.getFlags() != 68) {
					if(first) {
						first = false;
						checked = n.isChecked(); 
					}else if(checked != n.isChecked()){
						return 1;
					}
				}
			}
			return checked ? 2 : 0;
		}
		
		return 0;
		
	}
	
	/**
	 * Climbs from the parent to the root, recomputing each ancestor below the root and repainting
	 * every ancestor, root included. With checked true a mixed result sets the all-selected mark
	 * and any other result sets the check to n == 2; with checked false the check ends up cleared
	 * and the all-selected mark is set whenever n is 1 or 2.
	 */
	protected void updateParentStates(ETreeNode node, boolean checked) {  
		ETreeNode parent;
		while(node.getParent() != null) {
			parent = (SearchTreeNode) node.getParent();
			if(parent != null) {
				if (parent != root) {
					if (checked) {
						 int n = getCheckState(parent);
						 if(n == 1){
							 
							 ((SearchTreeNode)parent).setAllSelected(true);
						 }
						else{
							((SearchTreeNode)parent).setChecked(checked);
							((SearchTreeNode)parent).setChecked(n == 2);	
						}
					
				    }
					else{		
						int n = getCheckState(parent);
		 
						if(n==2)
						{
							((SearchTreeNode)parent).setChecked(checked);
							((SearchTreeNode)parent).setAllSelected(true);	
						}
						else{
							if(n==1)
							{
								 ((SearchTreeNode)parent).setChecked(false);
								 ((SearchTreeNode)parent).setAllSelected(true);	 
							}
							else{
								
								((SearchTreeNode)parent).setChecked(n == 2);	
							}
			
						}
						
					}
					 
				}
				nodeChanged(parent, 32);
			}
			node = parent;
		}
	}	
	
	/**
	 * Acts on left presses and mouse exit; other events, and presses that do not return early,
	 * still reach the superclass.
	 */
	@Override
	protected void processMouseEvent(MouseEvent me)
	{
		int id = me.getID(); // 事件类型ID
		int y = me.getY();
		int x = me.getX();
		int mnf = 0;
		// toRowIndex maps the point to a position in nodes; values outside the list mean empty
		// space below the rows.
		int rowIndex = toRowIndex(x , y, mnf); // 点击的行号
		if (id == MouseEvent.MOUSE_PRESSED) // 是单击事件
		{
			boolean left = EBeanUtilities.isLeftButton(me); // 是鼠标左键
			if (EBeanUtilities.isPopupTrigger(me)) {
				return;
			}
			
			if (rowIndex < 0 || rowIndex >= nodes.size()) { // if there is no row at this point
			}
			else if (left) {

				int extraRight = (mode & 0x1000) != 0 ? getWidth() - 1 : 0;
				SearchTreeNode node = (SearchTreeNode)nodes.get(rowIndex);
				// Only rows with checkboxes react: tree mode bit 8 gives them to all rows, flag
				// 4096 to a single row.
				if (((mode & 8) != 0) || node.getFlag(4096)) { // 行是否允许操作复选框			  
					int controlWidth = controlSize > 0 ? controlSize : rowHeight;

					// 判断鼠标是否点击到复选框
					
					if (left) { 
						// Indentation is subtracted so controlX is measured from the row's level
						// column. Example: controlWidth 16, level 2, x 40 gives controlX 24,
						// inside the open range 16 to 32, so the press hits the checkbox.
						int controlX = x - ((node.getFlags() >> 24) - 1) * controlWidth;
						// The add-selection row toggles on a press anywhere in the row.
						if ((controlX > controlWidth && controlX < controlWidth * 2 && 
								(((mode & 8) != 0) || node.getFlag(4096))) || ((SearchTreeNode)node).toString().equals("将当前所选内容添加到筛选器")) { 

							// Pressing the checkbox of the already selected row only toggles it; a
							// new row is first made selectedNode and repainted, then toggled.
							if ( selectedNode != null && selectedNode == node ) {
								nodeStateChanged(node, 2);    
								return;
							}

							// paint changes
							ensureVisible(node, rowIndex, true);
							paintNode(selectedNode, -1, 0);
							selectedNode = node;
							 nodeStateChanged(node, 2);  
							paintNode(node, rowIndex, 4); 
							
							return;
						}
					}
					// dx is the press offset from the row's text start; with flag 1048576 a band
					// one control width to the left also counts.
					int dx = x - (int) (node).getX();
					if (dx >= (node.getFlag(1048576) ? -controlWidth : 0)) { // 如果当前行点到了“+”“-“或者复选框 
						// buttons is 2 for presses on the text, 1 for the band left of it.
						int buttons = dx >= 0 ? 2 : 1;
						boolean selectAll = true;
						// On the select-all row these ranges match the two halves of the painted
						// "(Select all | Invert)" text: 5 to 30 scaled pixels selects all, 33 to
						// 61 inverts, and any other offset keeps select all.
						if(dx > 0) { // 点击位置决定全选或反选
									if (dx >= UIConstants.DPIAdjust(5) && dx <= UIConstants.DPIAdjust(30)) {
										selectAll = true;
									}
									else if (dx >= UIConstants.DPIAdjust(33) && dx <= UIConstants.DPIAdjust(61)) {
										selectAll = false;
									}
						}
						
						// A press on a different row selects it and toggles its check; a press on
						// the text of the already selected row toggles it again.
						ETreeNode keep = selectedNode;
						// The select-all row, when other children exist, hands the press to the
						// listener instead of toggling.
						if (node == (ETreeNode)(root.getChildAt(0)) && buttons == 2 && root.getChildCount() > 1){			
								listener.selectAllOrInvert(selectAll);  //左边全选按钮的全选和复选功能 
						}
						else if (keep != node) {  
						  	 
							getRowNode(0).isChecked();
							ensureVisible(node, rowIndex, true);
							paintNode(selectedNode, -1, 0);
							 
						     selectedNode = node;  
							 
							 nodeStateChanged(node,2);  
 
							paintNode(node, rowIndex, 4);
						}   
						else if (keep == node && buttons == 2) {
							
							nodeStateChanged(node,2); 
							
						}
					} 
					
					// dx1 is zero or more from the left edge of the hover button that
					// paintComponent drew using the same labelWidth, leftMargin, clipX and
					// extraOffset.
					int dx1 = x - leftMargin - labelWidth-clipX-extraOffset;

					if (dx1 >= 0 ) {  
						rowIndex = toRowIndex(x , y, mnf);
						getRowNode(0).isChecked();
						// On the select-all row the button clears the filter: select-all is
						// toggled once unless its select state is already 2, then the filter is
						// applied.
						if(rowIndex==0)
						{
							if( ((SearchTreeNode)  getRowNode(rowIndex)).getSelectState()!=2)
							{ 
								nodeStateChanged(getRowNode(rowIndex),2); 
							}		
							 listener.applyFilter();  
						}
						else
						{
							// On other rows, toggling select-all once from a checked state, or
							// twice from an unchecked one, spreads an unchecked value to every
							// root child before the clicked row is toggled and the filter applied.
							if(((SearchTreeNode) getRowNode(0)).getSelectState()!=2){
								nodeStateChanged(getRowNode(0),2);
								nodeStateChanged(getRowNode(0),2);	
								nodeStateChanged(getRowNode(rowIndex),2);
							}
							else{
								nodeStateChanged(getRowNode(0),2);
								nodeStateChanged(getRowNode(rowIndex),2);
							}
		
							 listener.applyFilter();   
						}
					}
					  
				}
				
			}
		}else if (id == MouseEvent.MOUSE_EXITED) // 鼠标移出
		{
			// The exit repaint runs only when both the stored hover row and the exit point map to
			// real rows.
			if (hoverRow >= 0 && hoverRow < this.getRowCount() && toRowIndex(x, y ,mnf) >= 0&&toRowIndex(x, y ,mnf)<getRowCount()) {
				nodeChanged(getRowNode(hoverRow), 32);
			}
			hoverRow = -1;
		}

		super.processMouseEvent(me);
	}

	/**
	 * Hover tracking rides on hit tests: whenever the row under the queried point changes,
	 * hoverRow is updated and the whole tree repaints.
	 */
	@Override
	public boolean contains(int x, int y) {
		int rowIndex = toRowIndex(x , y, 0);
		if (hoverRow != rowIndex) {
			hoverRow = rowIndex;
			repaint();
		}
	 
		return super.contains(x, y);
	}
	@Override
	public void paintComponent(Graphics g) {
		 
		Rectangle clip = g.getClipBounds();
		// Stored for the hover button test in processMouseEvent.
		clipX=clip.x;
		 
		if(nodes != null && nodes.size() > 0) {
			int row = pendingScrollRow;
			// A pending scroll row is consumed once, before the visible range is computed.
			if (row >= 0) {
				pendingScrollRow = -1;
				ensureVisible(null, row,false);
			}

			int rowH = this.rowHeight;
			int extraRight = (mode & 0x1000) != 0 ? getWidth() - 1 : 0;
			int min = clip.x;

			int y = clip.y;
			// Painting covers at most the first 10000 rows; a clip starting beyond that draws
			// nothing, and setBounds caps the height to match.
			if ((row = toRowIndex(y)) > 10000) { // 起始行大于最大行数，结束绘图
				return;
			}
			if(row < 0) { // 起始行为-1，从0开始显示
				row = 0;
				
			}  
			
			y += clip.height;

			// End row is exclusive, one past the row holding the clip's last pixel, then clamped
			// to 10000 and to the row count.
			int max = toRowIndex(y - 1)+1;
			if (max > 10000) { // 结束行大于最大行数，结束行重新确定为最大行数
				max = 10000;      
			}  
			if (max > nodes.size()) { // 结束行大于节点总数，结束行重新确定为节点总数 
				max = nodes.size();  
			}     

			fillBackground(g, clip, row, max); // 填充背景色
			
			int controlSize = this.controlSize;
			if(controlSize <= 0) {
				controlSize = rowH;
			}  
			// Box geometry. Example: controlSize 16 and rowH 16 give halfControl 8, controlXAdd 8
			// (rounded down to a multiple of 4), controlYAdd 4, xWidth 4 and boxY 4, an 8-pixel
			// box centred in the row.
			int halfControl = controlSize >> 1;
			int controlXAdd = halfControl & (~3);
			int controlYAdd = (controlXAdd >> 1);
			int xWidth = halfControl - controlYAdd;
			int halfRow = rowH >> 1;
			int boxY = halfRow - controlYAdd;
			SearchTreeNode node;
			
			SearchTreeNode firstNode = ((SearchTreeNode)nodes.get(0));
			
			// count_rootNode is the number of value rows: root children minus the select-all row,
			// and minus one more when the first row is the search-all row.
			int count_rootNode=getRoot().getChildCount();
			
			boolean overlow = "(选中所有搜索结果)".equals(getTreeNodeName(firstNode, true));
			if(overlow)
			{
				count_rootNode=count_rootNode-2;
			}
			else
			{
				count_rootNode=count_rootNode-1;
			}
			
			for(int current = row; current < max; ++current) {// 绘制所有可见行
				node = ((SearchTreeNode)nodes.get(current));
				
				int nodeFlags = node.getFlags();
				if((nodeFlags | 0x40) == 0) {
					continue;
				}
				
				// Indent is the level, kept in the flag bits from 24 up, times the control size.
				int xRow = (nodeFlags >> 24) * controlSize;
				int y1 = (int) (node).getY();
				Color pen = g.getColor();	
				UI2019 ui2019 = UI2019.get(g, true);
				
				 String value_node=null;
		
				// 从筛选框画出右边的鼠标经过的提示
				if (hoverRow >= 0 && hoverRow < this.getRowCount() && hoverRow == current) {

					// Hover band starts past the checkbox column and runs to the clip's right
					// edge.
					ui2019.rect(xRow+controlSize + LayoutMetrics.HOVER_INSET, y1, clip.width  - (int) (node).getX() + clip.x,
							(int) (node).getHeight(), 
							UIConstants.DPIAdjust(8), 0, PaintGraphics.rolloverColor, 0.0f); 
				 
					// Percentage is this row's map value over the first row's. Example: 50 of 200
					// gives 0.25, formatted with the 0.0% pattern and shown as (50,percent); a
					// zero count leaves value_node null so the plain count is drawn instead.
					int count= ((SearchTreeNode)nodes.get(0)).getMapValue();
					int current_count=node.getMapValue();					
					 
					// Formatting uses the active sheet view, so the active view must be a
					// SheetView while a row is hovered.
					SpreadsheetView view =((SheetView)context.getActiveView()).getEditTarget().getSpreadsheetView(); 
					 
				
					CellStyle2 format;
					
					format=new CellStyle2(view);
					format.setPattern("0.0%"); 
					
					format.horizontalAlign = 6; 
					if(current_count!=0){

					
						String sd=SheetUtils.toDisplayString(view, (double) current_count/((double)count), format);
					 
					
						value_node="("+current_count+","+sd+")";
					}
 
				}
				
				boolean shouldDrawButton = hasChildren(node);
				if (!shouldDrawButton &&
						(nodeFlags & 1) != 0 &&
						(mode & 4) != 0 &&
						(nodeFlags & 0x80) == 0) {
					shouldDrawButton = false; 
				}

				if(shouldDrawButton) { // 绘制展开/折叠按钮
					if(min < xRow) {
						
						int controlX = xRow - controlSize + xWidth;
						g.setColor(Color.gray);
						g.drawRect(controlX, y1 + boxY, controlXAdd, controlXAdd);
					
						g.setColor(UIConstants.WINDOW_FONTCOLOR); 

						g.drawLine(controlX + (controlXAdd / 4), y1 + halfRow,
								controlX + ((controlXAdd * 3) / 4), y1 + halfRow);
						
						// 折叠时加上竖线成为“+”
						if((nodeFlags & 2) == 0) {
							g.drawLine(controlX + controlYAdd, y1 + boxY  + (controlXAdd / 4),
									controlX + controlYAdd, y1 + boxY  + ((controlXAdd * 3) / 4));
						}
					}
					// Flag 0x400000 records that a button was drawn; the connector pass below
					// reads it to leave a gap around the box.
					node.setFlag(nodeFlags | 0x400000);  
				}
				else {   
					node.setFlag(nodeFlags & ~0x400000);    
				}   
			   
				// Checkbox drawn under the same mode bit 8 or flag 0x1000 test that
				// processMouseEvent uses.
				if(((mode & 8) != 0) || (nodeFlags & 0x1000) != 0) { // 绘制checkbox框
					 
					g.setColor(UIConstants.WINDOW_FONTCOLOR);   
					ui2019.rect(xRow + 1, 1 + y1, controlSize - 2, controlSize - 2, 
							UIConstants.DPIAdjust(8), 0, UIConstants.C2019_CHECK_NORMAL_BORDER, UIConstants.DPIAdjust(1));				     
					// Flag bit 4 gives the checked look, a filled box with a tick; otherwise an
					// all-selected node gets a smaller filled square.
					if((nodeFlags & 4) != 0) {  
						
						ui2019.rect( xRow + 1, 1 + y1, controlSize - 2, controlSize - 2, 
								UIConstants.DPIAdjust(8), 0, UIConstants.C2019_CHECK_PRESSED_SELECTED, 0.0f); 
						
						ui2019.rect(xRow + 1, 1 + y1, controlSize - 2, controlSize - 2, 
								UIConstants.DPIAdjust(8), 0, UIConstants.C2019_CHECK_PRESSED_BORDER, UIConstants.DPIAdjust(1));	 
						ui2019.tick(xRow+halfControl-UIConstants.DPIAdjust(7), y1+halfRow-UIConstants.DPIAdjust(7), controlSize-UIConstants.DPIAdjust(2), Color.white); 
						
					}
					else if(node.isAllSelected())
					{
						 
						ui2019.rect(xRow + 4,  y1+4, controlSize - 8, controlSize - 8, 
							UIConstants.DPIAdjust(3), 0, UIConstants.C2019_CHECK_PRESSED_SELECTED, 0.0f); 
			 
					} 
					 // Icon and text start after the checkbox column.
					 xRow += controlSize;
				}
				
				 
				Icon icon = getTreeNodeIcon(node, shouldDrawButton, (nodeFlags & 2) != 0);
				
				if(icon != null) {
					icon.paintIcon(this, g, xRow + (controlSize - icon.getIconWidth()) / 2,
							y1 + (rowH - icon.getIconHeight()) / 2);
				}

				
				int maxWidth = (int) (node).getWidth(); //一行的宽度    

			    int minX = (int) (node).getX();    

				// With mode bit 0x1000 the text area stretches to the component's right edge.
				if((mode & 0x1000) != 0) {
					maxWidth = extraRight - minX;                                                    
				}
				
				
				
				// 使用自定义渲染器 
				if(customRenderer != null) {
					if(rendererPane == null) {
						rendererPane = new CellRendererPane(); 
					}
					if(rendererPane.getParent() != this) {
						add(rendererPane);
					}  
					rendererPane.paintComponent(g, getRendererComponent(
							node, node == selectedNode, hasFocus()), null,
							minX, y1, maxWidth, (int)(node).getHeight());    
				}else { // 渲染文字
					
			 		// A row being edited is skipped entirely; a selected row gets the selection
			 		// fill unless it is the select-all or search-all row.
			 		if(node == selectedNode || node == belowNode) {
						if(editor != null) { // 正在编辑节点时跳过
							continue;
						}else if(node == selectedNode){
							if(! "(全选)".equals(getTreeNodeName(node, true)))
							{
								if (! "(选中所有搜索结果)".equals(getTreeNodeName(node, true)))
								{
									g.setColor(UIConstants.C2019_SELECTED);
									  
									g.fillRect(minX, y1, maxWidth, rowH);    
									if(hasFocus()) {
										EBorder.SELECT_BORDER.paintBorder(this, g,
												minX, y1, maxWidth, rowH);
									}
									
									g.setColor(UIConstants.SELECTED_FONTCOLOR);
								}
							}
						}
					}   
					else {
						g.setColor(hyperlinkNode == node ? Color.blue : UIConstants.WINDOW_FONTCOLOR);
					}
				 
					Font font = getFont();
					String message = value_node;
						// Count text uses its own 12-point scaled font.
						FamilyFont star=FontCache.getFamilyFont(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12));
						 // 绘制项后面的总数和(%)这种格式的文字 
						if(message==null)
						{ 
								// Row 0 shows the number of value rows and its map value as a
								// total; other rows show their own count in parentheses.
								if(current==0)
								{
									message = "（共"+count_rootNode+"项 "+node.getMapValue()+"条）" ;
								}
								else
								{
									message = "（"+node.getMapValue()+"）" ; 
								}
							
						}
						
						int widthOffset; 
						
						// Select-all rows with other children present show "(Select all | Invert)"
						// in blue with two underline halves split at the text middle, matching the
						// press ranges in processMouseEvent.
						if(("(全选)".equals(getTreeNodeName(node, true)) || "(选中所有搜索结果)".equals(getTreeNodeName(node, true))) && root.getChildCount()>1)
						{ 
								String alltext="";
								g.setColor(Color.blue);
								
								alltext="(全选 | 反选)";
								
								widthOffset=EBeanUtilities.paintText(g, alltext, minX + 2, y1 + ((rowH - EBeanUtilities.getFontHeight(font, 0) + 1) / 2), font, (nodeFlags & 0x4000) != 0 ? 16384 : 0);   
								int textwidth= EBeanUtilities.getTextWidth(alltext,
				                        font, 0, 0);
								
								g.drawLine(minX+6, y1+rowH-UIConstants.DPIAdjust(1), minX-2+textwidth/2, y1+rowH-UIConstants.DPIAdjust(1)); 
								
								g.drawLine(minX+6+textwidth/2, y1+rowH-UIConstants.DPIAdjust(1), minX+textwidth-2, y1+rowH-UIConstants.DPIAdjust(1));
						} 
						else{
							widthOffset=EBeanUtilities.paintText(g, getTreeNodeName(node, true), minX + 2, y1 + ((rowH - EBeanUtilities.getFontHeight(font, 0) + 1) / 2), font, (nodeFlags & 0x4000) != 0 ? 16384 : 0);                      	
						}
					   
						// Grey count goes after the label at the width paintText returned, except
						// on the add-selection row or when there are no value rows.
						if(!"将当前所选内容添加到筛选器".equals(getTreeNodeName(node, true)))
						{
							 
						
							if(count_rootNode>0){
								g.setColor(new Color(168,168,168)); 
							
								EBeanUtilities.paintText(g, message, minX + 6+ widthOffset, y1 + ((rowH - EBeanUtilities.getFontHeight(font, 0) + 1) / 2), star, (nodeFlags & 0x4000) != 0 ? 16384 : 0);    
							}
							   
						}

				 	if(hyperlinkNode == node) {
						y1 += rowH - UIConstants.DPIAdjust(2);    
						g.drawLine(minX, y1, minX + maxWidth - 1, y1); 
					}
				
			
					if(hoverRow >= 0 && hoverRow < this.getRowCount() && hoverRow == current) { // 渲染鼠标经过时的高亮显示                                
						
						// The hover button moves right by the clip width beyond 213 scaled pixels,
						// keeping it near the right edge of wide trees.
						if(clip.width>UIConstants.DPIAdjust(213)){
							extraOffset=clip.width -UIConstants.DPIAdjust(213);
						}
						 
						// Since minX equals node.getX(), controlX reduces to labelWidth +
						// leftMargin + clip.x + extraOffset - HOVER_INSET, close to the press
						// threshold in processMouseEvent.
						float controlX = minX + labelWidth +leftMargin-(float)(node.getX()) + clip.x - LayoutMetrics.HOVER_INSET+extraOffset;
						
						
						float topY      = (float) y1;
					
						float rightmost=clip.width-labelWidth-((float)firstNode.getX());
						
						float height   = (float)((node).getHeight());
						float        rightX  = controlX +rightmost ;
						
						// Shape is a rectangle whose left side is notched inward to a point half
						// the row height in, at mid-height.
						GeneralPath   highlightRect = new GeneralPath();
					       
						highlightRect.moveTo(controlX, topY);
						highlightRect.lineTo(rightX, topY); 
						highlightRect.lineTo(rightX,  topY + height);
						highlightRect.lineTo(controlX, topY + height);
						highlightRect.lineTo(controlX + height / 2F, topY + height/2F);
			            highlightRect.closePath();

						if(node.toString(
									)!="将当前所选内容添加到筛选器")
						{ 
							g.setColor(UIConstants.C2019_SELECTED);
							
							 if (rightmost>0) {
		                          ((Graphics2D) g).fill(highlightRect);
		                     }
						 
							g.setColor(Color.white);
							
								java.awt.FontMetrics fm = EBeanUtilities.getFontMetrics(
										getFont(), 0);                         
								
								String filter = "仅筛选此项";
								int off_extrow=0;
								
								// Select-all and search-all rows read "Clear filter" instead of
								// "Filter only this item", but only when they are the first
								// painted row.
								if(((SearchTreeNode)node).getUserObject()!=null&&((((SearchTreeNode)node).getUserObject()).equals("(全选)")||((((SearchTreeNode)node).getUserObject()).equals("(选中所有搜索结果)"))))
								{					 
									off_extrow=1;						
								}else{
									off_extrow=0;
								}
								
								if(current==row&&off_extrow==1)
								{
									filter="清除筛选";
								}
						 
							// Label starts half a row height right of the notch base.
							int textOff=(int) (controlX + height/ 2F);						
							int textOffY = y1 + ((rowH - EBeanUtilities.getFontHeight(getFont(), 0) + 1) / 2);
							EBeanUtilities.getTextWidth(value_node, fm, 0, 0);
	                
							EBeanUtilities.paintText(g, filter, textOff+2, textOffY, getFont(), (nodeFlags & 0x4000) != 0 ? 16384 : 0);    
						
							g.setColor(pen);
						}
						
					}   
				}
			}
			 
			
			// Connector lines are skipped when mode has bit 0x100 or 0x2000.
			if((mode & 0x2100) != 0) {
				return;
			}
			 
			int lastLevel = -1;//上一级层次，≥0表示连线绘制逻辑已经初始化
			int theNodeFlags = 0; 
			
			g.setColor(Color.gray);
			
			int theNodeLevel;
			
			for(int currentRow = row;currentRow < max; ++currentRow) {
				theNodeFlags = ((SearchTreeNode) nodes.get(currentRow)).getFlags();
				if((theNodeFlags | 0x100) == 0 || (theNodeFlags | 0x40) == 0) {
					continue;
				}
				
				theNodeLevel = theNodeFlags >> 24;
				if(lastLevel < 0) {
					// lastLevel starts from the row just above the first painted row, so a partial
					// repaint draws the same lines as a full one.
					lastLevel = currentRow > 0 ? (((SearchTreeNode) nodes.get(currentRow - 1)).getFlags() >> 24) : 0;
				}
			
				if(theNodeLevel == 0) { 
					continue;
				}
				// lineY is row index times row height, so rows are taken to be of uniform height.
				int lineY = currentRow * rowH;
				
				// Each ancestor column gets a vertical guide when the nearest earlier row at that
				// level lacks flag 0x800000.
				for(int level = 1; level < theNodeLevel; ++level) {
					for(int i = currentRow - 1;i >= 0;--i) {
						int nodeFlags = ((SearchTreeNode) nodes.get(i)).getFlags();
						if((nodeFlags >> 24) != level) {
							continue;
						}
						if((nodeFlags & 0x800000) == 0) {
							int guideX = level * controlSize - controlSize + halfControl;
							if(min <= guideX) {
								drawVerticalLine(g, guideX, lineY, lineY + rowH);
							}
						}
						break;
					}
				}

				// Below a level-0 row, unless mode bit 1 is set, the vertical line starts at
				// mid-row.
				int fy = (lastLevel == 0 && (mode & 1) == 0) ? halfRow : 0;
				
				lastLevel = theNodeLevel;
				int lineX = (theNodeLevel - 1) * controlSize + halfControl;
				
				if(min < lineX + controlSize - halfControl) {
					int dashSize = UIConstants.DPIAdjust(2);
					// Horizontal dotted stub; when an expand box was drawn it starts at the box
					// edge instead of one dash in.
					for(int i = (theNodeFlags & 0x400000) == 0 ? dashSize : controlYAdd;i < halfControl;i += dashSize) {
						g.drawLine(lineX + i, lineY + halfRow, lineX + i, lineY + halfRow);
					}  

					// Vertical segments depend on whether a box was drawn (0x400000) and on flag
					// 0x800000, leaving a gap around any box.
					if((theNodeFlags & 0x400000) == 0) {
						if((theNodeFlags & 0x800000) == 0) {
							drawVerticalLine(g, lineX, lineY + fy, lineY + rowH);
						}else if(fy == 0){
							drawVerticalLine(g, lineX, lineY, lineY + halfRow);
						}
					}else if((theNodeFlags & 0x800000) == 0) {
						if(fy == 0) {
							drawVerticalLine(g, lineX, lineY, lineY + boxY);
							
						}
						drawVerticalLine(g, lineX, lineY + boxY + controlXAdd, lineY + rowH);
					}else if(fy == 0){
						drawVerticalLine(g, lineX, lineY, lineY + boxY);
					}
				}
			}
			return;
		}
		// Empty tree: "No matches" centred horizontally a tenth of the way down, in a 15-point
		// scaled font.
		FamilyFont star=FontCache.getFamilyFont(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(15));
		int offset=EBeanUtilities.getTextWidth("无匹配项", star, 0, 0);
		EBeanUtilities.paintText(g, "无匹配项", this.getWidth()/2-offset/2, this.getHeight()/10, star, 16384);   
		
	}
	
	/**
	 * Dotted line of one pixel every two scaled pixels from y to y2 inclusive; example: y 0 to 4
	 * with a step of 2 sets pixels 0, 2 and 4.
	 */
	protected static void drawVerticalLine(Graphics g, int x, int y, int y2) {
		int dashSize = UIConstants.DPIAdjust(2);
		while(y <= y2) {
			g.drawLine(x, y, x, y);
			y += dashSize;
		}
	}

	protected boolean hasChildren(SearchTreeNode node) {
	 
		if ( node.getChildCount() > 0 ) {
			return true;
		}
		return false;
	}

	/**
	 * Draws a white square with a dark grey border and returns x advanced by controlSize. An
	 * all-selected node gets a black inner square and no tick; a checked one gets drawCheck when
	 * image 6551 is missing or DPIZoom is at most 1, otherwise that image.
	 */
	protected int paintCheckBox(ETreeNode node, Graphics g, int row, int x, int yOffset) {
		 
		SearchTreeNode rowNode = (SearchTreeNode) node;
		int y1 = (int) (rowNode).getY(); 
		int nodeFlags = rowNode.getFlags();
		  
		Color pen = g.getColor();
		int controlX = x;
	
		boolean hidden=rowNode.isAllSelected();

		g.setColor(Color.WHITE); 
		g.fillRect(controlX+UIConstants.DPIAdjust(4), y1 + yOffset, controlSize-UIConstants.DPIAdjust(4), 
				controlSize-UIConstants.DPIAdjust(4));
		g.setColor(Color.BLACK); 
		if(hidden){
			g.fillRect(controlX+UIConstants.DPIAdjust(6), y1 + yOffset+UIConstants.DPIAdjust(2), controlSize-UIConstants.DPIAdjust(9), 
					controlSize-UIConstants.DPIAdjust(9));
		}
		g.setColor(Color.DARK_GRAY);
		g.drawRect(controlX+UIConstants.DPIAdjust(4), y1 + yOffset, controlSize-UIConstants.DPIAdjust(6), 
				controlSize-UIConstants.DPIAdjust(6));
		
		if(((nodeFlags & 4) != 0)&&!hidden) {
			Icon icon = ImageLoader.getIcon(6551);

			if(icon == null || UIConstants.DPIZoom <= 1){
				g.setColor(UIConstants.WINDOW_FONTCOLOR);
				EBeanUtilities.drawCheck(g, controlX + controlSize / 2 - 6, y1 + rowHeight / 2 - 6, 12, 12, null);
			}else{
				icon.paintIcon(this,g , controlX+UIConstants.DPIAdjust(1),y1+UIConstants.DPIAdjust(1));
			}
		}
		 // 还原画笔颜色

		x += controlSize;
		// Caller's pen colour is restored before returning.
		g.setColor(pen);
		 
		return x;
	}
	

	/**
	 * True unless bit 4 of state is set and some node in the enumeration lacks flag 4; with bit 4
	 * clear no nodes are inspected.
	 */
	public boolean allDescendantsChecked(ETreeNode node) {
		SearchTreeNode rowNode=(SearchTreeNode) node;
		if((rowNode.state & 4)!=0){
			SearchTreeNode treenode = null;
			for(Enumeration e = rowNode.depthFirstEnumeration(); e.hasMoreElements();){
				treenode = (SearchTreeNode) e.nextElement();    
				if((treenode.getFlags() & 4) == 0){
					return false;
				}
			}  
			return true;
		}			 
		return true; 
	}
	
	@Override   
	public void processKeyEvent(KeyEvent e) { 
		super.processKeyEvent(e); 
	}                  
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Height is capped at 10000 rows to match the paint limit; example: rowHeight 16 allows at
		// most 160000.
		if (height > rowHeight * 10000) {
			height = rowHeight * 10000;
		}
		super.setBounds(x, y, width, height);
	}
	
	/**
	 * Returns -1, not 0, before nodes exists.
	 */
	public int getRowCount(){
		
		if(nodes!=null)
		{
			return nodes.size();
		}
		return -1;
	}
	/**
	 * Returns the live row vector itself, so changes made by callers alter the tree's rows.
	 */
	public Vector getNodes(){
		return nodes;
	}
	
	@Override
	public void clearReference() {
		super.clearReference();
	}

	@Override
	protected int addWith() {
		
		return UIConstants.DPIAdjust(30);
	}
}
