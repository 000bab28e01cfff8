/*
 * Shows other users' cell selections on each sheet and refuses local edits that touch them.
 * Selections that arrive are parsed in selectionReceived, marked on the active sheet's cell view
 * and stored by user name through putHighlight, while local selection changes go out through
 * CellSyncSender. paintCell outlines the stored remote ranges in blue and paintCellBorder fills
 * revision records from the view's attribute table in yellow; both reach paintRange, which
 * stretches a range to cover the local selection it overlaps. fetchValue sends each edit event, by
 * its type, to row, column, area or range checks. Those checks scan the stored highlights of every
 * other user on the selected sheets, show a message and return false at the first conflict.
 */
package app.sheet.fill;

import app.dalsavia.CellSyncSender;
import app.sheet.selection.SelectionEvent;
import app.sheet.edit.CellSizeUtils;
import app.sheet.edit2.TrackChanges;
import app.names.CellRangeObject;
import app.ui.event.EditInfo;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetView2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * 显示其他用户在表单中的选取范围，并在这些范围与本地编辑冲突时加以限制.
 */
public class RangeHighlighter extends SheetEventAdapter implements SheetView2 {
	/**
	 * Entries are replaced whole by putHighlight and removed by removeUser. paintCell and every
	 * edit check walk all entries and skip the local user's own entry by name.
	 */
	Hashtable highlights = new Hashtable(); //<String userName, Object[]{int[] sheetIndex, Vector<CellRange> ranges}>
	/**
	 * Flag bits set through setViewMode; isActive tests only the two low bits.
	 */
	int mode;
	/**
	 * The view this listener is attached to, read for the local user name, the selected sheet
	 * indices and the object attribute slots.
	 */
	SpreadsheetView sheet;

	/**
	 * Registering here means this instance gets the view's sheet events from construction on.
	 */
	public RangeHighlighter(SpreadsheetView theSheet) {
		sheet = theSheet;
		sheet.addSheetListener(this);
	}

	@Override
	public int getViewMode() {
		return mode;
	}

	@Override
	public void setViewMode(int viewMode) {
		mode = viewMode;
	}

	@Override
	public boolean isActive() {
		// The highlighter is active if either of the two low mode bits is set; checkEdit uses
		// this to decide whether type-45 edits are checked.
		if ((mode & 1) == 0 &&
			(mode & 2) == 0) {
			// For example, mode 4 leaves both bits clear and gives false, while 1, 2 or 3 reach
			// true.
			return false;
		}
		return true;
	}

	/**
	 * For the cell block being painted, draws each stored range of each other user whose sheet
	 * list holds this surface's index and that intersects the block. It passes scaleX-1 and
	 * scaleY-1, which paintRange truncates and adds to the cell origin.
	 */
	@Override
	public void paintCell(SheetModel2 surface, java.awt.Graphics g,
						  int viewIndex, int col1, int row1, int col2, int row2, float scaleX, float scaleY, int origLine) {
		Color oldColor = g.getColor();
		Graphics2D g2 = (Graphics2D)g;
		int model = surface.getIndex();
		String user = surface.getBinder().getSession().getUserName();  //当前用户名
		CellRange area = new CellRange(col1, row1, col2, row2);		//选取范围
		if(highlights == null)								//判断是否有外部选取
			return;
		// The local user's own entry is visited too; it is filtered out by the name test in the
		// innermost condition, not here.
		for(Enumeration e=highlights.keys(); e.hasMoreElements(); ){	//用于可能的外部选取复现
			String theUser = (String)e.nextElement();	//选取用户
			Object[] params = (Object[])highlights.get(theUser);	//选取范围集合
			int[] theModels = (int[])params[0];					//选取表单集合
			int thisModel = surface.getIndex();						//当前选取表单位置
			for(int i=0;i<theModels.length;i++) {					//遍历寻找是该区域否有发生了外部选取
				if(theModels[i] == thisModel) {
					Vector otherHighlights = (Vector)params[1];		//外部选取范围, Vector<CellRange> ranges
					int size = otherHighlights.size();
					for(int j=0;j<size;j++){
						CellRange r = (CellRange)otherHighlights.get(j);
						//判断其范围是否与当前范围重叠，若重叠则为外部选取范围，对其做出相应的界面改变
						if(!theUser.equals(user) && r != null && TrackChanges.intersects(r, area))
							drawRemoteRange(g2, r, surface, model, viewIndex,
								scaleX-1, scaleY-1);
					}
				}
			}
		}
		g2.setColor(oldColor);				//恢复原界面颜色
	}


	/**
	 * Builds the painted block as a CellRange and reports whether range overlaps it; a null range
	 * gives false.
	 */
	public static boolean isRangeInArea(CellRange range,
			SpreadsheetView v, int col1, int row1, int col2, int row2) {
		CellRange area = new CellRange(col1, row1, col2, row2);
		if (range != null && TrackChanges.intersects(range, area))
			return true;
		return false;
	}

	/**
	 * 绘制与当前表单相关的对象区域。
	 * */
	@Override
	public void paintCellBorder(SheetModel2 surface, java.awt.Graphics g,
			int viewIndex, int col1, int row1, int col2, int row2, float scaleX, float scaleY) {
		SpreadsheetView v = surface.getSpreadsheetView();
		Color oldColor = g.getColor();
		Graphics2D g2 = (Graphics2D) g;
		int thisModel = surface.getIndex(); //当前表单位置

		// 依次取出对象，直到取不到为止
		int i = 1;
		for (Object o = v.getAttr(0x00, 20, i); o != null; o = v.getAttr(0x00, 20, i)) {
			// Each non-null slot must hold a RevisionInfo, or the cast throws ClassCastException.
			RevisionInfo info = (RevisionInfo) o;
			if (TrackChanges.isHighlightedIn(info, v, col1, row1, col2, row2)) {
				// The record's sheet and target sheet ids are compared with the sheet index here,
				// and drawObjectRange uses the same fields to pick which of the two ranges belongs
				// to this sheet.
				if (info.getSheetIndex() == thisModel || info.getTargetSheetIndex() == thisModel)
					drawObjectRange(g2, info, surface, thisModel, viewIndex,
						scaleX-1, scaleY-1);
			}
			i++;
		}
		g2.setColor(oldColor);
	}

	/**
	 * 以蓝色框绘制其他用户的选取范围
	 * */
	private void drawRemoteRange(Graphics2D g, CellRange range, SheetModel2 surface,
			int model, int viewIndex, float scaleX, float scaleY) {
		// Blue is also the test paintRange uses to pick an outline over a fill, so changing this
		// color changes the drawing style.
		Color theColor = Color.blue;
		float zoom = surface.getScaleFactorAt(viewIndex);
		// The local selection goes along so paintRange can stretch the remote range over it; a
		// null list leaves sel null and selSize 0, so no stretching happens.
		Vector selection = surface.getSelectionList(); //获得Vector<CellRange>
		Enumeration sel = null;
		int selSize = 0;
		if (selection != null) {
			selSize = selection.size();
			sel = selection.elements();
		}
		paintRange(g, new GeneralPath(), range, sel, selSize, theColor,
				surface, scaleX, scaleY, zoom);
	}

	/**
	 * Fills the record's source and target ranges in yellow, which makes paintRange fill rather
	 * than outline.
	 */
	private void drawObjectRange(Graphics2D g, RevisionInfo info, SheetModel2 surface,
			int model, int viewIndex,
			float scaleX, float scaleY) {
		Color theColor = Color.yellow;
		CellRange range = info.getSourceRange();
		float zoom = surface.getScaleFactorAt(viewIndex);
		Vector selection = surface.getSelectionList();
		Enumeration sel = null;
		int selSize = 0;
		if (selection != null) {
			selSize = selection.size();
			sel = selection.elements();
		}

		GeneralPath gp = new GeneralPath();
		// paintCellBorder calls this only when one of the two sheet indices equals model, so with
		// a target index of -1 the source sheet matched and both ranges are painted on it.
		if (info.getTargetSheetIndex() == -1) {
			if (range != null)
				paintRange(g, gp, range, sel, selSize, theColor,
						surface, scaleX, scaleY, zoom);
			range = info.getTargetRange();
			if (range != null)
				paintRange(g, gp, range, sel, selSize, theColor,
						surface, scaleX, scaleY, zoom);
		} else {
			// With a real target sheet, each range is painted only on the sheet its own index
			// names, so a move between two sheets shows the source on one and the target on the
			// other.
			if (info.getSheetIndex() == model && range != null)
				paintRange(g, gp, range, sel, selSize, theColor,
						surface, scaleX, scaleY, zoom);
			range = info.getTargetRange();
			if (info.getTargetSheetIndex() == model && range != null)
				paintRange(g, gp, range, sel, selSize, theColor,
						surface, scaleX, scaleY, zoom);
		}
	}

	/**
	 * Turns a cell range into one pixel rectangle after stretching its corners to the local
	 * selection. The selection is scanned in order for a range holding the end corner. That
	 * range's end is taken, and only the ranges after it are scanned for one holding the start
	 * corner. Example: range cols 2-3 rows 2-3 with a single selection cols 1-4 rows 1-4: the end
	 * becomes (4,4), no later selection exists, so the start stays (2,2).
	 */
	private void paintRange(Graphics2D g, GeneralPath gp, CellRange range,
			Enumeration sel, int selSize, Color theColor,
			SheetModel2 surface, float scaleX, float scaleY, float zoom) {
		int newx1 = range.getStartCol(), newy1 = range.getStartRow();
		int newx2 = range.getEndCol(), newy2 = range.getEndRow();
		if (selSize != 0) {
			// sel is used up as it is read, so a second call given the same Enumeration, as
			// drawObjectRange does, resumes where the first stopped.
			while (sel.hasMoreElements()) {
				CellRange selRange = (CellRange) sel.nextElement();
				if (selRange.contains(newx2, newy2)) {
					newx2 = selRange.getEndCol();
					newy2 = selRange.getEndRow();
					while (sel.hasMoreElements()) {
						selRange = (CellRange) sel.nextElement();
						if (selRange.contains(newx1, newy1)) {
							newx1 = selRange.getStartCol();
							newy1 = selRange.getStartRow();
							break;
						}
					}
					break;
				}
			}
		}

		// Both corners are measured from origin (0,0) at the same zoom for x and y.
		Rectangle first = CellSizeUtils.getCellBounds(surface, 0, 0, newx1, newy1,
				zoom, zoom);
		Rectangle second = CellSizeUtils.getCellBounds(surface, 0, 0, newx2, newy2,
				zoom, zoom);
		// Only the origin is moved by the scale offsets; width and height are not.
		int x = first.x + (int) scaleX;
		int y = first.y + (int) scaleY;
		// The span runs from the first cell's left edge to the second cell's right edge: first.x
		// 100, second.x 160, second.width 40 gives width 100.
		int width = second.x - first.x + second.width;
		int height = second.y - first.y + second.height;
		g.setColor(theColor);
		// Blue ranges (remote selections) are outlined and any other color (revision ranges) is
		// filled.
		if (theColor.equals(Color.blue))
			g.drawRect(x, y, width, height);
		else
			g.fillRect(x, y, width, height);
	}

	/**
	 * 用于存储外部选取信息
	 * 将信息传递到highlights这个Hashtable中
	 * */
	public void putHighlight(String who, int[] whichModels, Vector range) {
		// A null range is ignored, so it cannot clear a user's entry; only removeUser does that.
		if(range == null || range.equals(highlights.get(who)))	//若highlights中已有此范围则不保存防止重复
			return;
		// The arrays are stored as passed, so later changes the caller makes to whichModels or
		// range show up in painting and in the edit checks.
		Object[] params = new Object[] {whichModels, range};	//Object[]{int[] sheetIndex, Vector<CellRange> ranges}
		highlights.put(who, params);			//添加新选取范围
	}


	/*
	 * 这个方法是用来向其他正在编辑的用户发送选取信息的
	 */
	@Override
	public void selectionChanged(SelectionEvent e){
		// Sends each local selection with a non-null range list, except events of type 33554432L,
		// together with the selected sheet indices and the local user name.
		Vector range = e.getRanges();
		if(range != null && e.getType() != 33554432L){
			int[] model = sheet.getSelectedIndices();
			CellSyncSender.sendSelection(sheet, String.valueOf('b'), model, range, sheet.getDocument().getSession().getUserName(), null, 1);}
	}

	/*
	 * 这个方法是用来接收其他正在编辑的用户发送选取信息的
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void selectionReceived(SpreadsheetView thisSheet, String message, Object range) {
		// The parsed array holds the sheet indices at 0, rows of {col1, row1, col2, row2} at 1 and
		// the sender's name at 2.
		Object[] params = CellSyncSender.parseSelection(message);
		int[] whichModels = (int[])params[0];	//sheetIndex
		int[][] theRange = (int[][])params[1];
		int col1 = 0, row1 = 0, col2 = 0, row2 =0;
		String name = (String)params[2];			//发送选取的用户名
		Vector selRegion = new Vector();						//用于存储选取范围 Vector<CellRange>
		int id = thisSheet.getActiveSheet();							//返回被选取表单的位置
		// paint becomes true only when the sender is another user and the active sheet is among
		// the sender's sheets; then each range is marked on the cell view as it is built.
		boolean paint = false;
		//若当前操作用户与选取用户不为同一人则需重绘
		if(!name.equals(thisSheet.getDocument().getSession().getUserName()))
			for(int i : whichModels)
				if(id == i)
					paint = true;
		int length = theRange.length;
		for(int i=0;i<length;i++){
			// Each row of theRange must hold at least four values, or this throws
			// ArrayIndexOutOfBoundsException.
			col1 = theRange[i][0]; row1 = theRange[i][1];
			col2 = theRange[i][2]; row2 = theRange[i][3];
			CellRange oneRange = new CellRange(col1, row1, col2, row2);
			if(paint)
				thisSheet.getCellView().markRange(col1, row1, col2, row2, 70368777732096L);
			selRegion.add(oneRange);
		}
		// Stored even for the local user's own name, since readers skip it later. An empty message
		// stores an empty Vector, which replaces that user's earlier ranges with none.
		putHighlight(name, whichModels, selRegion);
	}

	@Override
	public void beforeEdit(CalcEvent event, EditInfo info) {
	}


	/**
	 * For every selected sheet index, every other user listed on that sheet and every stored
	 * range, tests each requested range after putting its corners in min/max order. The first
	 * overlap shows w10379 and returns false; a null index array or no highlights gives true.
	 */
	@Override
	public boolean canEditRanges(CellRange[] range) {
		String user = sheet.getDocument().getSession().getUserName();
		int[] whichModels = sheet.getSelectedIndices();
		if(whichModels == null){
			return true;
		}
		int length = whichModels.length;
		for(int i=0;i<length;i++)
		for (Enumeration e = highlights.keys(); e.hasMoreElements(); ) {
			String theUser = (String)e.nextElement();
			if(!(user.equals(theUser))) {
				int[] theModels;
				Object[] params = (Object[])highlights.get(theUser);
				theModels = (int[])params[0];
				int theLength = theModels.length;
				for(int j=0;j<theLength;j++){
					if(whichModels[i] == theModels[j]){
						Vector vec = (Vector)params[1];
						for(int index=0;index<vec.size();index++){
							CellRange range1 = (CellRange)vec.get(index);
				int size = range.length;
				for (int k=0; k<size; k++) {
					int newx1 = range[k].getStartCol(), newy1 = range[k].getStartRow();
					int newx2 = range[k].getEndCol(), newy2 = range[k].getEndRow();
					// Example: a requested range from (5,5) to (2,3) is tested as cols 2-5 rows
					// 3-5.
					if (range1.intersects(newx1 < newx2 ? newx1 : newx2, newy1 < newy2 ? newy1 : newy2,
							newx2 > newx1 ? newx2 : newx1, newy2 > newy1 ? newy2 : newy1)) {
						MessageBox.show("w10379");
						return false;
					}
				}
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public void disposeObjects() {
		// Visits slots from count-1 down to 1, so a count of 4 visits 3, 2 and 1 and slot 0 is
		// never touched. Each non-null slot must cast to CellRangeObject; those with a non-zero
		// state are disposed and their slots cleared.
		int length = sheet.getObjectTable(0).getCount(20);
		length--;
		for (; length>0; length--) {
			CellRangeObject range = (CellRangeObject)sheet.getAttr(0x00, 20, length);
			if (range != null && range.getState()!=0) {
				range.dispose();
				sheet.setAttr(0x00, 20, length, null);
			}
		}
	}

	/**
	 * Removing a name with no entry does nothing; Hashtable.remove throws NullPointerException for
	 * a null name.
	 */
	@Override
	public void removeUser(String who) {
		if(highlights != null){
			highlights.remove(who);							//删除用户选区
		}
	}


	/**
	 * Checks sheets from last to first and returns the first non-null result, Boolean.FALSE; null
	 * means every sheet passed.
	 */
	private Object checkRowEdit(SheetModel2[] models, CellRange[] ranges, boolean undo) {
		for (int i=models.length-1; i>=0; i--) {
			Object result = checkRowRanges(models[i], ranges, undo);
			if (result != null)
				return result;
		}
		return null;
	}

	private Object checkRowRanges(SheetModel2 model, CellRange[] ranges, boolean undo) {
		for (int i=ranges.length-1; i>=0; i--) {
			CellRange range = ranges[i];
			// The false returned here is autoboxed to Boolean.FALSE, so the Object-typed chain up
			// to fetchValue can carry it.
			if (!isRowFree(model, range.getFirstRow(), range.getRowCount(), undo))
				return false;
		}
		return null;
	}

	/**
	 * Blocks when firstRow lies at or before the larger of the start and end row of any other
	 * user's stored range on a selected sheet.
	 */
	private boolean isRowFree(SheetModel2 model, int firstRow, int lastRow, boolean insert) {
		String user = sheet.getDocument().getSession().getUserName();
		int[] whichModels = sheet.getSelectedIndices();
		int length = whichModels.length;
		for(int i=0;i<length;i++)
		for (Enumeration e = highlights.keys(); e.hasMoreElements(); ) {
			String theUser = (String)e.nextElement();
			if(!(user.equals(theUser))) {
				int[] theModels;
				Object[] params = (Object[])highlights.get(theUser);
				theModels = (int[])params[0];
				int theLength = theModels.length;
				for(int j=0;j<theLength;j++){
					if(whichModels[i] == theModels[j]){
						Vector vec = (Vector)params[1];
						for(int index=0;index<vec.size();index++){
							CellRange range1 = (CellRange)vec.get(index);
				// Example: another user holds rows 10-12; firstRow 7 gives 7 <= 12 and is blocked,
				// while firstRow 13 passes this range.
				if(firstRow <= (range1.getStartRow()>range1.getEndRow()?range1.getStartRow():range1.getEndRow())) {
					MessageBox.show("w11610");
					return false;
				}
						}
					}
				}
			}
		}
		return true;
	}

	private Object checkColumnEdit(SheetModel2[] models, CellRange[] ranges, boolean undo) {
		for (int i=models.length-1; i>=0; i--) {
			Object result = checkColumnRanges(models[i], ranges, undo);
			if (result != null)
				return result;
		}
		return null;
	}

	private Object checkColumnRanges(SheetModel2 model, CellRange[] ranges, boolean undo) {
		for (int i=ranges.length-1; i>=0; i--) {
			CellRange range = ranges[i];
			if (!isColumnFree(model, range.getFirstCol(), range.getColumnCount(), undo))
				return false;
		}
		return null;
	}

	/**
	 * Blocks when firstCol lies at or before the larger of the start and end column of any other
	 * user's stored range on a selected sheet.
	 */
	private boolean isColumnFree(SheetModel2 model, int firstCol, int lastCol, boolean insert) {
		String user = sheet.getDocument().getSession().getUserName();
		int[] whichModels = sheet.getSelectedIndices();
		int length = whichModels.length;
		for(int i=0;i<length;i++)
		for (Enumeration e = highlights.keys(); e.hasMoreElements(); ) {
			String theUser = (String)e.nextElement();
			if(!(user.equals(theUser))) {
				int[] theModels;
				Object[] params = (Object[])highlights.get(theUser);
				theModels = (int[])params[0];
				int theLength = theModels.length;
				for(int j=0;j<theLength;j++){
					if(whichModels[i] == theModels[j]){
						Vector vec = (Vector)params[1];
						for(int index=0;index<vec.size();index++){
							CellRange range1 = (CellRange)vec.get(index);
				// Example: another user holds cols 3-5; firstCol 4 is blocked, firstCol 6 passes.
				if(firstCol <= (range1.getStartCol()<range1.getEndCol()?range1.getEndCol():range1.getStartCol())) {
					MessageBox.show("w11610");
					return false;
				}
						}
					}
				}
			}
		}
		return true;
	}

	private Object checkAreaByColumn(SheetModel2[] models, CellRange[] ranges, boolean undo) {
		for (int i=models.length-1; i>=0; i--) {
			Object result = checkAreaRangesByColumn(models[i], ranges, undo);
			if (result != null)
				return result;
		}
		return null;
	}

	private Object checkAreaRangesByColumn(SheetModel2 model, CellRange[] ranges, boolean undo) {
		for (int i=ranges.length-1; i>=0; i--) {
			CellRange range = ranges[i];
			if (!isAreaFreeByColumn(model, range.getFirstCol(), range.getFirstRow(), range.getColumnCount(), range.getRowCount(), undo))
				return false;
		}
		return null;
	}

	/**
	 * Called with the first column as top, the first row as left, the column count as rowNum and
	 * the row count as colNum.
	 */
	private boolean isAreaFreeByColumn(SheetModel2 model, int top, int left, int rowNum, int colNum, boolean insert) {
		String user = sheet.getDocument().getSession().getUserName();
		int[] whichModels = sheet.getSelectedIndices();
		int length = whichModels.length;
		for(int i=0;i<length;i++)
		for (Enumeration e = highlights.keys(); e.hasMoreElements(); ) {
			String theUser = (String)e.nextElement();
			if(!(user.equals(theUser))) {
				int[] theModels;
				Object[] params = (Object[])highlights.get(theUser);
				theModels = (int[])params[0];
				int theLength = theModels.length;
				for(int j=0;j<theLength;j++){
					if(whichModels[i] == theModels[j]){
						Vector vec = (Vector)params[1];
						for(int index=0;index<vec.size();index++){
							CellRange range1 = (CellRange)vec.get(index);
				// Blocks when the edited columns top..top+rowNum-1 overlap the stored range's
				// columns and left is at or before its end row. The last clause only needs the
				// area's last row to be non-negative. Example: cols 2-3 from row 3 against a
				// stored range of cols 3-6 rows 5-9 is blocked.
				if (top <= range1.getEndCol() && left <= range1.getEndRow() && top+rowNum-1 >= range1.getStartCol() && left+colNum-1 >= 0) {
					MessageBox.show("w11610");
					return false;
				}
						}
					}
				}			}
		}
		return true;
	}

	private Object checkAreaByRow(SheetModel2[] models, CellRange[] ranges, boolean undo) {
		for (int i=models.length-1; i>=0; i--) {
			Object result = checkAreaRangesByRow(models[i], ranges, undo);
			if (result != null)
				return result;
		}
		return null;
	}

	private Object checkAreaRangesByRow(SheetModel2 model, CellRange[] ranges, boolean undo) {
		for (int i=ranges.length-1; i>=0; i--) {
			CellRange range = ranges[i];
			if (!isAreaFreeByRow(model, range.getFirstCol(), range.getFirstRow(), range.getColumnCount(), range.getRowCount(), undo))
				return false;
		}
		return null;
	}

	/**
	 * Receives the same arguments as isAreaFreeByColumn: first column as top, first row as left,
	 * column count as rowNum, row count as colNum.
	 */
	private boolean isAreaFreeByRow(SheetModel2 model, int top, int left, int rowNum, int colNum, boolean insert) {
		String user = sheet.getDocument().getSession().getUserName();
		int[] whichModels = sheet.getSelectedIndices();
		int length = whichModels.length;
		for(int i=0;i<length;i++)
		for (Enumeration e = highlights.keys(); e.hasMoreElements(); ) {
			String theUser = (String)e.nextElement();
			if(!(user.equals(theUser))) {
				int[] theModels;
				Object[] params = (Object[])highlights.get(theUser);
				theModels = (int[])params[0];
				int theLength = theModels.length;
				for(int j=0;j<theLength;j++){
					if(whichModels[i] == theModels[j]){
						Vector vec = (Vector)params[1];
						for(int index=0;index<vec.size();index++){
							CellRange range1 = (CellRange)vec.get(index);
				// Blocks when the edited rows left..left+colNum-1 overlap the stored range's rows
				// and top is at or before its end column. Example: rows 4-6 from col 1 against a
				// stored range of cols 2-5 rows 6-8 is blocked.
				if (top <= range1.getEndCol() && left <= range1.getEndRow() && top+rowNum-1 >= 0 && left+colNum-1 >= range1.getStartRow()) {
					MessageBox.show("w11610");
					return false;
				}
						}
					}
				}			}
		}
		return true;
	}

	/**
	 * Results are null or Boolean.FALSE. Each check returns at its first conflict right after its
	 * message, so one event shows at most one message box.
	 */
	@Override
	public Object fetchValue(CalcEvent e, boolean undo) {
		int type = e.getType();
		SheetModel2[] models = e.getModels();
		CellRange[] ranges = e.getRanges();
		// Types 2/3 go to the column check, 4/5 to the row check, 6/7 and 8/9 to the area checks;
		// 45 is checked only while the highlighter is active and 85 always; anything else returns null
		// and is allowed.
		switch (type) {
		case 2:
		case 3: return checkColumnEdit(models, ranges, undo);
		case 4:
		case 5: return checkRowEdit(models, ranges, undo);
		case 6:
		case 7: return checkAreaByRow(models, ranges, undo);
		case 8:
		case 9: return checkAreaByColumn(models, ranges, undo);
		// When inactive or allowed, case 45 reaches the break and case 85 leaves the switch, so
		// both end at the null below.
		case 45:
			if (isActive())
				if (!canEditRanges(ranges))
					return false;
		break;
		case 85:
			if (!canEditRanges(ranges))
				return false;
		}
		return null;
	}

	@Override
	public void markFlags(int[] models, boolean[][] format) {
	}

	@Override
	public int getLayoutMode() {
		// The key the sheet files this listener under (findEntry(30)).
		return 30;
	}

	/**
	 * Does nothing, so stored highlights stay until removeUser drops them.
	 */
	@Override
	public void dispose() {
	}
}
