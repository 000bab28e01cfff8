/*
 * Undoable command that saves and restores attribute ids and two style ids for one or more cells,
 * then refreshes the cells, their linked objects and the object task pane. AttrTable.replaceAttr
 * takes each saved attribute id, and release gives it back by passing -1 as the new id.
 * captureState(true) fills the per-cell arrays that redo reads, and captureState(false) fills the
 * single values that undo reads, so the matching capture must run first. For style ids -2 means
 * unset, and for attribute ids -1 means default.
 */
package app.command2;

import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.SheetModel;
import app.fill2.ObjectTaskPane;
import sheet.edit.Command;
import app.view.layout.ApplyScope;
import app.view.layout.DrawObject;
import app.view.layout.event.SlideEvent;
import emo.doors.AttrTable;
import emo.ebeans.taskpane.ITaskPanel;

public final class CellFormatCommand extends Command {
	
	/**
	 * Cells the command acts on; undo applies one set of saved values to every one of them.
	 */
	SheetModel cells[];
    
	/**
	 * Only the single-cell constructor sets 1. With 1, redo and undo restore both style ids as
	 * well as the attribute id; any other value restores only the attribute id.
	 */
	int applyMode;
	
    /**存放单元格源属性索引*/
    int[] undoIds; 
    /**存放单元格应用属性值*/
    int[] redoIds;
    /**
     * Per-cell second-style id for redo; -2 when that style was unset at capture time.
     */
    int[] redoSecondIds;
    /**存放单元格源属性索引*/
    int undoRow = -1, redoId, redoSecondId;
    
    /**
     * True only when the three-argument constructor receives -1, in which case no starting
     * attribute id is taken.
     */
    boolean firstRun;
    
    DocumentModel sheet; 
    
    /**
     * Document-level attribute table that release uses to give back the saved ids.
     */
    AttrTable range;

    public CellFormatCommand(SheetModel cell) {
        this.cells = new SheetModel[]{ cell };
        this.sheet = cell.getDocument();
        this.range = sheet.getAttrTable();
        this.applyMode = 1;
            
    }
    
    public CellFormatCommand(SheetModel cell, int cellAndBorderId) {
        // Wraps the cell in a one-element array; applyMode stays 0, so redo and undo restore
        // attribute ids only.
        this(cell.getDocument(),new SheetModel[]{cell},cellAndBorderId);
    }
    
    public CellFormatCommand(DocumentModel sheet , SheetModel[] cell,int cellAndBorderId) {
        this.sheet = sheet;
        this.range = sheet.getAttrTable();
        this.cells = cell;
        // With -1, undoRow stays -1; any other id goes to replaceAttr with the current undoRow of
        // -1 as the old id, and the returned id is kept.
        this.firstRun = cellAndBorderId == -1;
        if(this.firstRun){
        	this.undoRow = cellAndBorderId;
        }else{
        	this.undoRow = AttrTable.replaceAttr(268435479, this.undoRow, sheet.getDocument().size(), range, 268435479, cellAndBorderId, sheet.getDocument().size(), range);
        }
        
        // Cells with default attributes store -1 so that release skips them; each other cell gets
        // an id taken from its own attribute table.
        this.undoIds = new int[cell.length];
        for (int i = 0; i < cell.length; i++) {
            SheetModel cl = cell[i];
            if (cl.isDefaultAttr()) {
                undoIds[i] = -1;
                continue;
            }
            undoIds[i] = AttrTable.replaceAttr(268435479, this.undoIds[i], cl.getModel().size(), cl.getAttrTable(), 268435479, cl.getAttrId(), cl.getModel().size(), cl.getAttrTable());
        }
    }

    @Override
    public boolean redo() {
        boolean result = super.redo();
        if (result == false) return false;
        
        for (int i = 0; i < this.cells.length; i++) {
            SheetModel cell = this.cells[i];
            // Redo gives each cell the attribute id captured for that cell at the same index.
            int oldId = undoIds[i];
            cell.setAttrId(oldId);
            if(this.applyMode == 1){
	            // -2 means the style was unset when captured, so the style is cleared instead of
	            // being set to an id.
	            if (redoIds[i] == -2) {
	                cell.clearStyle();
	            } else {
	                cell.setStyleId(this.redoIds[i]);
	            }
	            if (redoSecondIds[i] == -2) {
	                cell.clearSecondStyle();
	            } else {
	                cell.setSecondStyleId(this.redoSecondIds[i]);
	            }
	            SlideUtils.refreshCell(cell, 0);
            }
             //应用到编辑模式
            DrawObject[] objs = this.cells[i].getLinkedObjects(true);
            // Linked objects are refreshed whatever applyMode is, and each one is cast to
            // SheetModel before the refresh.
            if (objs != null) {
            	for (int j = 0; j < objs.length; j++) {
            		SlideUtils.refreshCell((SheetModel) objs[j], 0);
                }
            }
        }
        
        refreshAfterEdit();
        return true;
    }
    
    /**
     * With forMult true, new undoIds, redoIds and redoSecondIds arrays are built for every cell,
     * replacing any arrays from the constructor; with false, only cells[0] is read into undoRow,
     * redoId and redoSecondId. A null or empty cell array leaves all state as it was.
     */
    public void captureState(boolean forMult){
    	if(this.cells==null || this.cells.length==0)return;
    	if(forMult){
            int len = this.cells.length;
            this.undoIds = new int[len];
            this.redoIds = new int[len];
            this.redoSecondIds = new int[len];
            for (int i = 0; i < len; i++) {
            	SheetModel cl = this.cells[i];
                if (cl.isDefaultAttr()) {
                    undoIds[i] = -1;
                } else {
                    undoIds[i] = AttrTable.replaceAttr(268435479, this.undoIds[i], cl.getModel().size(), cl.getAttrTable(), 268435479, cl.getAttrId(), cl.getModel().size(), cl.getAttrTable());
                }
                if (cl.isStyleUnset()) {
                    redoIds[i] = -2;
                } else {
                    redoIds[i] = cl.getStyleId();
                }
                if (cl.isSecondStyleUnset()) {
                    redoSecondIds[i] = -2;
                } else {
                    redoSecondIds[i] = cl.getSecondStyleId();
                }
            }
    	}else{
    		SheetModel cl = this.cells[0];
    		if(cl.isDefaultAttr()){
    		    this.undoRow = -1;
    		}else{
    			// The current undoRow goes in as the old id, and the returned id replaces it.
    			this.undoRow = AttrTable.replaceAttr(268435479, this.undoRow, cl.getModel().size(), cl.getAttrTable(), 268435479, cl.getAttrId(), cl.getModel().size(), cl.getAttrTable());
    		}
    		if (cl.isStyleUnset()) {
                redoId= -2;
            } else {
                redoId= cl.getStyleId();
            }
            if (cl.isSecondStyleUnset()) {
            	redoSecondId = -2;
            } else {
            	redoSecondId = cl.getSecondStyleId();
            }
    	}
    }

    @Override
    public boolean undo() {
        boolean result = super.undo();
        if (result == false) return false;
        
        for (int i = 0; i < this.cells.length; i++) {
            SheetModel cell = this.cells[i];
            // Every cell receives the same attribute id, the one captured from cells[0].
            int oldId = this.undoRow;
            cell.setAttrId(oldId);
            if(this.applyMode == 1){
	            if (redoId == -2) {
	                cell.clearStyle();
	            } else {
	                cell.setStyleId(this.redoId);
	            }
	            if (redoSecondId == -2) {
	                cell.clearSecondStyle();
	            } else {
	                cell.setSecondStyleId(this.redoSecondId);
	            }
	            SlideUtils.refreshCell(cell, 0);
            }
             //应用到编辑模式
            DrawObject[] objs = this.cells[i].getLinkedObjects(true);
            if (objs != null) {
            	for (int j = 0; j < objs.length; j++) {
            		SlideUtils.refreshCell((SheetModel) objs[j], 0);
                }
            }
        }
        
        refreshAfterEdit();
        return true;
    }
    
    /**
     * Property updates run only when the first cell is active or editing and the document is
     * writable. The SlideEvent 121 with scope All is always sent.
     */
    private void refreshAfterEdit(){
    	if ((this.cells[0].isActive() || this.cells[0].isEditing()) && !this.sheet.getDocument().isReadOnly()) {
            this.sheet.getSystemContext().getActionManager().setProperty(296, -3, -1, null);
            this.sheet.getSystemContext().getActionManager().setProperty(1132, -3, -1, null);
            this.sheet.getSystemContext().getActionManager().setProperty(832, -3, -1, null);
        }
    	SlideEvent event = new SlideEvent(this.sheet,121);
        event.setScope(ApplyScope.All);
        this.sheet.setActionSink(event);
        // When the system context or its nav panel is null, the task pane refresh is skipped;
        // panel 67 is refreshed only when it is an ObjectTaskPane.
        if(this.sheet.getSystemContext()!=null && this.sheet.getSystemContext().navPanel != null){
        	ITaskPanel pane = this.sheet.getSystemContext().navPanel.getTaskPanel(67);
        	if(pane != null && (pane instanceof ObjectTaskPane)){
        		((ObjectTaskPane)pane).refresh();
        	}
        }
    }
    
    @Override
    public void release() {
    	super.release();
    	// Each saved id is given back with -1 as the new id; entries of -1 were never taken and
    	// are skipped.
    	if(this.sheet!=null && this.range!=null){
	    	if(this.undoRow!=-1){
	    		this.undoRow = AttrTable.replaceAttr(268435479, this.undoRow, this.sheet.getDocument().size(), range, 268435479, -1, this.sheet.getDocument().size(), range);
	    	}
	    	if (this.undoIds != null) {
	            int len = this.undoIds.length;
	            for (int i = 0; i < len; i++) {
	                if (this.undoIds[i] == -1) continue;
	                this.undoIds[i] = AttrTable.replaceAttr(268435479, this.undoIds[i], this.sheet.getDocument().size(), range, 268435479, -1, this.sheet.getDocument().size(), range);
	            }
	        }
    	}
        // For the three-argument constructor the stored array is the caller's own, so nulling
        // these slots clears the caller's array too.
        if(this.cells!=null){
        	for (int i = 0; i < this.cells.length; i++) {
	            this.cells[i] = null;
	        }
        }
        
        this.undoIds = null;
        this.sheet = null;
        this.range = null;
        this.redoIds = null;
        this.redoSecondIds = null;
    }
}
