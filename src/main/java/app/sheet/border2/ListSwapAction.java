/*
 * Undoable command that exchanges a saved list of ranges with the rules of the sheet's
 * ConditionalFormat; redo and undo both call swapState, so each call puts back the list the
 * previous call replaced. The constructor clones every element of the given list, cast to
 * ValidationRange in MODE_ITEM_A and to RectRegion otherwise. A null list leaves an empty saved
 * list.
 */
package app.sheet.border2;

import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel2;
import app.sheet.drawing.ValidationRange;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.RectRegion;
import sheet.edit.Command;

import java.util.Vector;

public class ListSwapAction extends Command {
    
    private SheetModel2 sheet;
    
    private Vector savedList;
    
    private int mode;   
    
    public static final int MODE_ITEM_A = 0;
    
    public static final int MODE_ITEM_B = 1;
    
    public ListSwapAction(SheetModel2 sheet, Vector currentList, int mode) {
        this.sheet = sheet;
        savedList = new Vector();
        this.mode = mode;
        if (currentList == null) {
            return;
        }
        int size = currentList.size();
        if (mode == MODE_ITEM_A) {
            for (int i = 0; i < size; i++) {
                savedList.add(((ValidationRange)currentList.get(i)).clone());
            }
        }
        else {
            for (int i = 0; i < size; i++) {
                savedList.add(((RectRegion)currentList.get(i)).clone());
            }
        }
    }
    
    @Override
    public boolean redo() {
    	if (!super.redo()) {
    		return false;
    	}
        swapState();
		return true;
    }

    @Override
    public boolean undo() {
    	if (!super.undo()) {
    		return false;
    	}
        swapState();
		return true;
    }
  
    private void swapState() {
    	// Does nothing once release has cleared sheet, or when the sheet has no view.
    	if (sheet == null || sheet.getSheet() == null) {
    		return;
    	}
        //非MODE_ITEM_A时与表中的条件格式区域互换
        if (mode != MODE_ITEM_A) {
            Vector list = null;
            if (sheet.getPoints() != null) {
                // The current points are copied before setRules runs; when getPoints is null,
                // savedList becomes null for the next swap.
                list = new Vector((Vector)SheetUtils.deepCopy(sheet.getPoints()));
            }
            ConditionalFormat condFmt = (ConditionalFormat)sheet.getOperations(4);
            if (condFmt == null) {
                // A new ConditionalFormat is built when getOperations(4) returns none.
                condFmt = new ConditionalFormat(sheet);
            }
            condFmt.setRules(savedList);
            savedList = list;
        }
    	sheet.markDirty(33554432L);
    }
    
    @Override
    public void release() {
        super.release();
        if (savedList != null) {
            savedList.clear();
            savedList = null;
        }
        sheet = null;
    }
}
