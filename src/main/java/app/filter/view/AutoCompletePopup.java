/*
 * Shows a non-focusable suggestion list in a popup under the cell being edited, and lets the
 * editor's key events drive the list's selection. setSuggestions stores the strings, builds the
 * list and scroll pane on first use, and caps the list at five visible rows. showPopup then works
 * out a screen position from the edit view's cell geometry and either hides the popup or passes
 * that position to showPopupAt, which creates or reuses the EPopup. handleKeyEvent moves the
 * selection, and commitSelection hands the chosen string to the sheet commands object cast as a
 * FormulaBar. The showing flag records whether the popup was last shown or hidden, and dispose
 * releases the list and drops every reference.
 */
package app.filter.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDefaultPopupFactory;
import emo.ebeans.EPopup;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.doors.CellRange;
import emo.system.AppContext2;

import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.dropdown.FormulaBar;
import app.format2.CellStyle2;
import app.sheet.edit.CellTextBuilder;
import app.sheet.view.SheetView;
import app.text.layout.CellEditor2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

public class AutoCompletePopup {
	/**
	 * Set true only by showPopupAt and false by hidePopup and dispose; isShowing reports this flag
	 * without asking the popup itself.
	 */
	private boolean showing = false;
	
	/**
	 * Built by the first setSuggestions call; until then handleKeyEvent consumes every key and
	 * does nothing else.
	 */
	private SuggestList list;                 
	private JScrollPane scrollPane;
	private EPopup popup;
	private SheetCommands sheetCommands;
	
	/**
	 * itemCount and items hold the last suggestion array; commitSelection indexes items with the
	 * list's selected index, so they must stay in step with the data given to the list.
	 */
	private int itemCount;
	private String[] items;

	public AutoCompletePopup( SheetCommands view) {
		sheetCommands = view;
    }
	
    /**
     * Only KEY_PRESSED events change anything; other event types are just consumed. Every path
     * consumes the event except Alt+Down and Enter, which hide the popup and return so other
     * listeners still see the key.
     */
    public void handleKeyEvent(KeyEvent e) {
        if(list == null){
        	e.consume();
        	return;
        }
        
        int index = list.getSelectedIndex();       
        int size = list.getModel().getSize();    

        // getSelectedIndex gives -1 when nothing is selected, so -1 passes; any other index
        // outside the model drops the key.
        if ((index < -1) || (index >= size)) {
            e.consume();
            return;
        }

        // Get the last index
        int end = list.getModel().getSize() - 1;

        // The page step uses the visible row count, which setSuggestions caps at five.
        int pageSize = list.getVisibleRowCount();
        
        int modifiers = e.getModifiers();
        int keyCode = e.getKeyCode();
       
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Alt+Down closes the popup and leaves the event unconsumed
            if ((modifiers & InputEvent.ALT_MASK) != 0 &&
                    keyCode == KeyEvent.VK_DOWN) {
                hidePopup();
                return;
            }
            switch (keyCode) {
                case KeyEvent.VK_UP:
                	case KeyEvent.VK_LEFT:
                    // The post-decrement compares the old index: index 3 selects 2, while index 0
                    // or -1 selects nothing.
                    if (index-- > 0) selectIndex(index);
                    break;
                case KeyEvent.VK_DOWN:
                	case KeyEvent.VK_RIGHT:
                    // With four items (end 3), index -1 selects 0 and index 3 stays put.
                    if (index++ < end) selectIndex(index);
                    break;
                case KeyEvent.VK_PAGE_UP:
                    // A page moves pageSize - 1 rows so that one row of the old page stays in
                    // view; with pageSize 5, index 7 goes to 3 and index 2 goes to -2, which is
                    // clamped to 0.
                    index -= pageSize - 1;
                    selectIndex(index >= 0 ? index : 0);
                    break;
                case KeyEvent.VK_PAGE_DOWN:
                    index += pageSize - 1;
                    selectIndex(index <= end ? index : end);
                    break;
                case KeyEvent.VK_HOME:
                    selectIndex(0);
                    break;
                case KeyEvent.VK_END:
                    selectIndex(end);
                    break;
                case KeyEvent.VK_ENTER:
                	hidePopup();
                	return;
                case KeyEvent.VK_ESCAPE:
                	hidePopup();
                    break;
                // Tab cancels, which only hides the popup, and the event is then consumed below.
                case KeyEvent.VK_TAB:
                    cancel();
                    break;
                default:
                	break;
            }
        }
        e.consume();
    }

    /**
     * Selects a single row and scrolls it into view; there is no bounds check here, so callers
     * clamp the index first.
     */
    protected void selectIndex(int index) {
         	 if(list!=null){
         		 list.setSelectionInterval(index, index);
           	     list.ensureIndexIsVisible(index);
         	 }
    }
 
	/**
	 * Acts only while the scroll pane is on screen and a row is selected. The string comes from
	 * items, not from the list model, and sheetCommands must be a FormulaBar because it is cast to
	 * one.
	 */
	protected void commitSelection() {
		if (scrollPane.isShowing()) {
			int i = list.getSelectedIndex();
			if (i < 0) return;
		    String aValue = items[i];
 			((FormulaBar)sheetCommands).commitText(aValue);
		}
	}
	protected String getSelectedItem(){
		return (String)list.getSelectedValue();
		
	}
	
	/**
	 * Returns the popup to the factory but keeps the popup field, which showPopupAt checks when it
	 * decides whether to fetch a new popup.
	 */
	public void hidePopup() {
		if (popup != null) {
			EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);
		}
		showing = false;
	}	
	
    /**
     * Each suggestion is matched case-insensitively against key, and a row span element is built
     * from leaves that split the text around the match, with the matched part in a red font. The
     * local items array hides the items field, so the field keeps the plain strings given to
     * setItems.
     */
    public void setSuggestions(String key, Container c, String[] v) {
        int i, toSpend;
        TextLeaf x, y;
        CellStyle2 xs, ys;
        RowSpanElement[] items;
        setItemCount(v.length);
    	setItems(v);
        SheetView view = sheetCommands.getEditState();
    	SheetModel2 model = view.getEditTarget();
        // The list and scroll pane are built once and reused; both refuse focus so the cell editor
        // keeps it, which is why key events reach the list through handleKeyEvent.
        if (this.list == null) {
            this.list = new SuggestList(this, sheetCommands);
            list.setFocusable(false);
            this.scrollPane = EBeanUtilities.getPane(list, 20);
            scrollPane.setFocusable(false);
        }
        
        items = new RowSpanElement[v.length];
        for (i=0;i<v.length;i++){
            String txt = v[i];
            // j is the match position ignoring case; -1 means no match, and that entry of the
            // local array stays null.
            int j = txt.toUpperCase().indexOf(key.toUpperCase());
        	if(j>=0){
        		if(txt.toUpperCase().equals(key.toUpperCase())){
        			// With no edit view, the document comes from AppContext2.getDocument(null).
        			x = CellTextBuilder.createLeaf(view == null ? AppContext2.getDocument(null) : view.getDocument(), model, String.valueOf(key));
           			xs = new CellStyle2(model);
           			xs.fontColor = new Color(255,0,0);
           			x.ensureLevel(model.getSheetFlags().countStyle(xs));
        		items[i] = CellTextBuilder.createElement(model, new TextLeaf[]{x});
        		}else if(j==0){
        			String beforeString = txt.substring(0,key.length());
        			String afterString = txt.substring(key.length(), txt.length()-1);
        			x = CellTextBuilder.createLeaf(view == null ? AppContext2.getDocument(null) : view.getDocument(), model, String.valueOf(beforeString));
           			xs = new CellStyle2(model);
           			xs.fontColor = new Color(255,0,0);
           			x.ensureLevel(model.getSheetFlags().countStyle(xs));
           			y = CellTextBuilder.createLeaf(view == null ? AppContext2.getDocument(null) : view.getDocument(), model, String.valueOf(afterString));
           			ys = new CellStyle2(model);
           			y.ensureLevel(model.getSheetFlags().countStyle(ys));
           			items[i] = CellTextBuilder.createElement(model, new TextLeaf[]{x,y});
        		}else{
        			// For a match that ends the text, the red style goes on the second leaf
        			// instead.
        			if((j+key.length())==txt.length()){
        				String beforeString = txt.substring(0,j);
            			String afterString = txt.substring(j+1);
            			x = CellTextBuilder.createLeaf(view == null ? AppContext2.getDocument(null) : view.getDocument(), model, String.valueOf(beforeString));
               			xs = new CellStyle2(model);
               			x.ensureLevel(model.getSheetFlags().countStyle(xs));
               			y = CellTextBuilder.createLeaf(view == null ? AppContext2.getDocument(null) : view.getDocument(), model, String.valueOf(afterString));
               			ys = new CellStyle2(model);
               			ys.fontColor = new Color(255,0,0);
               			y.ensureLevel(model.getSheetFlags().countStyle(ys));
               			items[i] = CellTextBuilder.createElement(model, new TextLeaf[]{x,y});
        			}else{
        				// For a match in the middle, three leaves are built: the text before, the
        				// red match, and the text after.
        				String beforeString = txt.substring(0,j);
                		String xxxx = txt.substring(j+1,j+key.length());
                		String endString = txt.substring(j+key.length()+1);
                    	x = CellTextBuilder.createLeaf(view == null ? AppContext2.getDocument(null) : view.getDocument(), model, String.valueOf(beforeString));
                		xs = new CellStyle2(model);
	        			x.ensureLevel(model.getSheetFlags().countStyle(xs));
                		y = CellTextBuilder.createLeaf(view == null ? AppContext2.getDocument(null) : view.getDocument(), model, String.valueOf(xxxx));
                		ys = new CellStyle2(model);
                		ys.fontColor = new Color(255,0,0);
        				y.ensureLevel(model.getSheetFlags().countStyle(ys));
        				TextLeaf  z = CellTextBuilder.createLeaf(view == null ? AppContext2.getDocument(null) : view.getDocument(), model, String.valueOf(endString));
        				CellStyle2 outStyle = new CellStyle2(model);
        				y.ensureLevel(model.getSheetFlags().countStyle(outStyle));
           			items[i] = CellTextBuilder.createElement(model, new TextLeaf[]{x,y,z});
        			}
        			
        		}
        	}
        	
        }
        list.setListData(v);
        
        // At most five rows are shown: three suggestions give three rows, eight give five with a
        // scroll bar. The scroll position is then reset to the top.
        toSpend = 5;
        if (toSpend > list.getModel().getSize()) toSpend = list.getModel().getSize();
        list.setVisibleRowCount(toSpend);
        scrollPane.getVerticalScrollBar().setValue(0);
    }    
	/**
	 * The active cell comes from the edit view's getColumnStart and getColumnCount, and its screen
	 * point from computeRowScreenY and computeColumnScreenX. The commit flag is passed on to
	 * showPopupAt.
	 */
	public void showPopup(boolean commit) {
        SheetView sheet = sheetCommands.getEditState();
		Point p = sheet.getLocationOnScreen();
		int sheetIndex = sheet.getSheetIndex();
		int actRow = sheet.getColumnStart();
		int actColumn = sheet.getColumnCount();
		int defX = sheet.computeRowScreenY(sheetIndex, actColumn, true);
		int defY = sheet.computeColumnScreenX(sheetIndex, actRow, true) + sheet.getRowPixels(actRow);
		Rectangle bg = sheet.getFrozenArea(sheetIndex); // fixed view area

		// A point above or to the left of the frozen area's origin hides the popup.
		if (defY < bg.y || defX < bg.x) { 
			hidePopup();
			return;
		}
		int defDX = getPopupWidth();
		int defDY = getPopupHeight();
		defX += p.x;
		Point op = sheet.getLocationOnScreen();
        Rectangle mergeCell = null;
        // Merged ranges are searched from last to first; the first one containing the active cell
        // gives the union of its start-cell and end-cell rectangles, and the single cell's
        // rectangle is used otherwise.
        Vector v = sheet.getEditTarget().getMergedRanges();
		if(v != null && v.size() != 0){
			for(int i = v.size()-1; i >= 0; i--){
				CellRange r = (CellRange)v.get(i);
				if (r.contains(actRow, actColumn)){
					Rectangle rr = sheet.computeCellRect(sheetIndex, r.getStartRow(), r.getStartColumn(), true);
					Rectangle rs = sheet.computeCellRect(sheetIndex, r.getEndRow(), r.getEndColumn(), true);
					rr.add(rs);
					mergeCell = rr;
					break;
				}
			}
		}
		if(mergeCell == null){
			mergeCell = sheet.computeCellRect(sheetIndex, actRow, actColumn, true);
		}
		boolean RTLLayout = sheet.isMirrored();
		// In a mirrored layout the x position is reflected against the popup width.
		if(RTLLayout)
			mergeCell.x = defDX - mergeCell.x - mergeCell.width;
		mergeCell.y =  mergeCell.y<0 ? 0 : mergeCell.y;
		mergeCell.x = mergeCell.x<0 ? 0 : mergeCell.x;
		// The height comes from the active editor's view, so that editor must be a CellEditor2; if
		// it is taller than the bottom margin, the cell's own height is used.
		mergeCell.height = ((CellEditor2)sheet.getActiveEditor()).getView().getHeight();
		int max_height = sheet.getBottomMargin();
		if(mergeCell.height > max_height){
			mergeCell.height = sheet.getCellBounds(actRow, actColumn).height;
		}
		int bottomEdge = op.y + mergeCell.y + mergeCell.height + UIConstants.DPIAdjust(2);
		int newEdge = max_height + op.y;
		
		// If the popup does not fit below the cell, it is tried above it. For example, with op.y
		// 100, cell y 300, cell height 20, bottom margin 400 and popup height 120, the space below
		// reaches 422 + 120 = 542, past 500; above gives 100 + 300 - 120 - 2 = 278, and 278 + 120
		// = 398 fits. If neither side fits, the popup is hidden.
		if(bottomEdge+defDY> newEdge){
			bottomEdge =  op.y + (mergeCell == null ? 0 : mergeCell.y) - defDY - UIConstants.DPIAdjust(2);
			if(bottomEdge+defDY> newEdge){
				hidePopup();
				return;
			}
		}
		
		max_height = sheet.getRightMargin();
		if(mergeCell.width > max_height){
			mergeCell.width = sheet.getCellBounds(actRow, actColumn).width;
		}
		
		int rightEdge = op.x + mergeCell.x + mergeCell.width + UIConstants.DPIAdjust(2);
		newEdge = max_height + op.x;
		if(rightEdge+defDX> newEdge){
			// The -defDX and +defDX cancel, so the retry compares the cell's left edge plus 2
			// pixels with the right limit; the popup's x stays defX.
			rightEdge =  op.x + (mergeCell == null ? 0 : mergeCell.x) - defDX - UIConstants.DPIAdjust(2) + defDX;
			if(rightEdge > newEdge){
				hidePopup();
				return;
			}
		}		
		list.updateCellWidth();
		showPopupAt(defX, bottomEdge, commit);
    }
	
	/**
	 * commit=true first commits the current selection and reuses an existing popup. commit=false,
	 * or having no popup yet, recycles any old popup and fetches a new one from the factory for
	 * the scroll pane, with the edit view as owner.
	 */
	public void showPopupAt(int dx, int dy, boolean commit) {
		showing = true;

		if (commit) {
			commitSelection();
		}

		if (popup == null || !commit) {
			if (popup != null) {
				EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);
			}
			popup = EDefaultPopupFactory.getPopup(scrollPane, sheetCommands.getEditState(), dx, dy, 512);
		}
		popup.show(sheetCommands.getEditState(), dx, dy);
	}	
	
	public boolean isShowing() { return showing; }
	protected void cancel() {
		hidePopup();
	}	
	/**
	 * Adds 6 DPI-adjusted pixels to computeWidth(true).
	 */
	public int getPopupWidth() {
		return computeWidth(true) + UIConstants.DPIAdjust(6);
    }
	
    /**
     * The viewport height depends on the visible row count set in setSuggestions.
     */
    public int getPopupHeight() {
    	return list.getPreferredScrollableViewportSize().height + UIConstants.DPIAdjust(6);
    }

    /**
     * The widths are summed over the columns of a merged range, or a single column is used, with a
     * floor of zoom × 70 px. At zoom 1.0 and a DPI factor of one, a single 50 px column gives
     * max(50, 70) = 70, plus 16 = 86, and getPopupWidth returns 92.
     */
    private int computeWidth(boolean autoAdjust) {
        SheetView view = sheetCommands.getEditState();
        int startR  = view.getColumnStart();
		int startC = view.getColumnCount();
		int width = 0;
        CellRange mCell = view.getMergedRange(startR, startC);
		if(mCell != null)
		{
			int cnt = mCell.getEndColumn();
			for(int i = startC; i <= cnt; i++)
			{
				width += view.getRowHeightPixels(i);
			}
		}else{
			width = view.getRowHeightPixels(startC);
		}
		width = Math.max(width, (int)(view.getZoom() * UIConstants.DPIAdjust(70)));
		return autoAdjust ? width + UIConstants.DPIAdjust(16) : width;
    }	
	
    /**
     * Afterwards sheetCommands, list and scrollPane are null, so the object cannot be shown again;
     * itemCount becomes -1.
     */
    public void dispose() {
		EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);
		showing = false;
    	itemCount = -1;
    	if (this.list != null) {
	    	this.list.release();
	    	this.list = null;
    	}
    	items = null;
    	scrollPane = null;
    	sheetCommands = null;
    }
    
	/** @return the value of the itemCount property */
	public int getItemCount() {
		return itemCount;
	}

	/** @param itemCount the new value of the itemCount property */
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	/** @return the value of the items property */
	public String[] getItems() {
		return items;
	}

	/** @param items the new value of the items property */
	public void setItems(String[] items) {
		this.items = items;
	}
}
