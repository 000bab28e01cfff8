/*
 * Undoable paste step that either replays a clipboard item or swaps cell selections. Built with a
 * ClipItem, redo puts the stored item back at the head of the clipboard if it is not already there
 * and highlights the pasted cells, and undo clears that highlight. Built without one, redo and
 * undo both call restoreCells, which exchanges the stored ranges with the current selection, so
 * each call reverses the one before it.
 */
package app.sheet.paste;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import emo.doors.CellRange;
import app.sheet.view.SheetView;
import sheet.edit.Command;

/**
 * 粘贴产生的Command
 *
 */
public class ClipPasteCommand extends Command {
	
	private SheetView sheetView;

    private SheetModel2 model;

    private CellRange[] cells;
    
    private AppContext2 mainControl;
    
    private ClipItem clip;
	
	/**
	 * 构造函数
	 * @param sheetView
	 * @param model
	 * @param cells
	 * @param mainControl
	 * @param clip
	 */
	public ClipPasteCommand(SheetView sheetView,SheetModel2 model, CellRange[] cells, AppContext2 mainControl, ClipItem clip){
		this.sheetView = sheetView;
		this.model = model;
		this.cells = cells;
		this.mainControl = mainControl;
		// A clone is stored; redo later compares the clipboard head with this clone by identity.
		this.clip = (ClipItem)clip.clone();
	}

    /**
     * 构造函数
     * @param sheetView
     * @param model
     * @param cells
     */
	public ClipPasteCommand(SheetView sheetView, SheetModel2 model, CellRange[] cells) {
		this.sheetView = sheetView;
		this.model = model;
		this.cells = cells;
	}

	@Override
	public boolean redo() {
		if (!super.redo()){
			return false;
		}
		
		if(clip != null ){
			// The clone is re-added only when it is not already the first item, so repeated redo
			// adds no duplicate entry.
			if(this.mainControl.getClipBoard().getClipItem(this.mainControl, 0) != clip){
				this.mainControl.getClipBoard().addClip(mainControl, clip, false);
			}
			
			sheetView.setStatus(model.getIndex());
			sheetView.applyHighlight(model, cells, false);
			this.mainControl.getEventCenter().post(22, -4);
		} else{
			this.restoreCells();

		}
	
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()){
			return false;
		}
		
		if (clip != null ){

			sheetView.setStatus(-1);
			sheetView.clearHighlightOfSheet(model.getIndex());
		} else{
			this.restoreCells();
		}
		
		return true;
	}

	// 回复单元格
	private void restoreCells(){

		// The current selection is taken before the stored cells are highlighted and then kept as
		// the new cells, so the next call highlights it again.
		CellRange[] temp = sheetView.getViewState().getSelectedRanges();
		sheetView.deselectShape();
		sheetView.applyHighlight(model, cells, false);
		cells = temp;
	}

	@Override
	public void dispose() {
		sheetView = null;
		cells = null;
		mainControl = null;
		clip = null;
	}

	

}
