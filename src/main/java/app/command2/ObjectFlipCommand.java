/*
 * Undoable command that puts back slide layouts and the flip states of slide children. The
 * constructor records each slide's layout id and, for each child, four 0/1 flags: the shape's
 * horizontal and vertical flip, then the object's horizontal and vertical flip. The first redo
 * records the layouts present at that moment in redoIds, then restores the constructor's layouts
 * and re-flips any child whose flags differ. Undo restores the layouts from redoIds and leaves
 * flips alone, so it relies on a prior redo. mode 2 makes redo skip the restore, and mode 1 makes
 * undo skip it.
 */
package app.command2;

import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.shape.edit.ShapeTransforms;
import sheet.edit.Command;
import app.view.layout.ApplyScope;
import app.view.layout.event.SlideEvent;
import emo.interfaces.graphics.ISolidObject;

/** 
 *自定义的翻转图形的命令。
 *恢复时比较图形属性来决定是否翻转。
 */
public final class ObjectFlipCommand extends Command{

	private DocumentModel sheet; 
	
	private PresentationSlide[] cells;
	
    /**
     * Layout ids read at construction and restored by redo.
     */
    private int cellIds[];
	/**
	 * Layout ids read on the first redo, before this command changes anything, and restored by
	 * undo; null until then.
	 */
	private int[] redoIds;
	
	/** 
	 *Shape图形本身 水平/垂直翻转 状态,对象 水平/垂直翻转 状态<br>
	 */
	private int[][][] flipStates;
	
	/**
	 * 
	 *  默认情况都处理；
	 */
	private int mode = 0;
	
	public ObjectFlipCommand(DocumentModel sheet, PresentationSlide cell){
	    this(sheet,new PresentationSlide[]{cell});
	}
	
	/** 
	 *@param mode 1,undo跳过 ,2，redo跳过；
	 */
	public ObjectFlipCommand(DocumentModel sheet, PresentationSlide cell,int mode){
	    this(sheet,new PresentationSlide[]{cell});
	    this.mode = mode;
	}
	
	/** 
	 *图形翻转操作适用,保存初始状态的ISolidObject[]内flipState记录。
	 */
	public ObjectFlipCommand(DocumentModel sheet, PresentationSlide[] cell){
		this.sheet = sheet;
		this.cells = cell;
        cellIds = new int[cell.length];
		// A slide with no children keeps a null entry here, which redo skips.
		flipStates = new int[cells.length][][];

        for (int i = 0; i < cell.length; i++) {
            cellIds[i] = cell[i].getLayout().getId();
		    ISolidObject[] objs = cell[i].getChildren();
		    if(objs!=null){
				flipStates[i] = new int[objs.length][4];
		        for (int j = 0; j < objs.length; j++) {
					flipStates[i][j][0] = objs[j].getShapeByPointer().isHorizonFlip()?1:0;
					flipStates[i][j][1] = objs[j].getShapeByPointer().isVerticalFlip()?1:0;
					flipStates[i][j][2] = objs[j].isHorizontalFlip()?1:0;
					flipStates[i][j][3] = objs[j].isVerticalFlip()?1:0;
				}
		    }
        }
	}
	
	@Override
	public boolean redo() {
		boolean result = super.redo();
		if(result == false) return false;
		
		// Filled only once, so later redos keep the ids read before the first change.
		if(redoIds == null){
		    redoIds = new int[cells.length];
	        for (int i = 0; i < redoIds.length; i++) {
	            redoIds[i] = cells[i].getLayout().getId();
	        }
		}
		
		// mode 2 returns after redoIds are recorded, so undo still has ids to restore.
		if (this.mode == 2) {
            return true;
        }
		
		for (int i = 0; i < cells.length; i++) {
            cells[i].changeLayoutOpt(this.sheet.getFlatById(this.cellIds[i]), false);
            
            //应用 水平/垂直翻转 状态
            if(flipStates == null || flipStates.length <= i || flipStates[i] == null){
            	continue;
            }
            ISolidObject[] objs = cells[i].getChildren();
            if(objs==null){
            	continue; 
            }
            // Saved flags are matched to the current children by array position only; indexes past
            // the saved table are skipped.
            int[][] states = flipStates[i];
            for (int j = 0; j < objs.length; j++) {
            	if(states.length <= j || states[j] == null){
            		continue; 
            	}
            	//水平/垂直翻转 当前状态
				int horiz = objs[j].getShapeByPointer().isHorizonFlip()?1:0;
				int vert = objs[j].getShapeByPointer().isVerticalFlip()?1:0;
				//对象的 水平/垂直翻转 当前状态
				int horizFlip = objs[j].isHorizontalFlip()?1:0;
				int vertFlip = objs[j].isVerticalFlip()?1:0;
				//水平/垂直翻转 翻转状态改变，应用
				if(horiz!=states[j][0] || vert!=states[j][1]){
					ShapeTransforms.flipAboutCenter(objs[j], horiz!=states[j][0] , vert!=states[j][1]);
				}
				//对象 flip属性有变化，应用
				if(horizFlip!=states[j][2]){
					objs[j].setHorizontalFlip(states[j][2]==1);
				}
				if(vertFlip!=states[j][3]){
					objs[j].setVerticalFlip(states[j][3]==1);
				}
			}
        }
		
		this.sheet.refreshViews();
        SlideEvent event = new SlideEvent(this.sheet, 101);
        event.setScope(ApplyScope.All);
        this.sheet.setActionSink(event);
        if (!this.sheet.getDocument().isReadOnly()) {
            this.sheet.getSystemContext().getActionManager().setProperty(296, -3, -1, null);
        }
		return true;
	}

	@Override
	public boolean undo() {
		boolean result = super.undo();
		if(result == false) return false;
		
		// mode 1 returns after the base undo, before any layout changes.
		if(this.mode == 1) return true;
		
		for (int i = 0; i < cells.length; i++) {
			cells[i].changeLayoutOpt(this.sheet.getFlatById(this.redoIds[i]), false);
        }
		
		
		
		this.sheet.refreshViews();
        SlideEvent event = new SlideEvent(this.sheet, 101);
        event.setScope(ApplyScope.All);
        this.sheet.setActionSink(event);
        // Undo refreshes codes 1132 and 832 as well as 296.
        if (!this.sheet.getDocument().isReadOnly()) {
            this.sheet.getSystemContext().getActionManager().setProperty(296, -3, -1, null);
            this.sheet.getSystemContext().getActionManager().setProperty(1132, -3, -1, null);
            this.sheet.getSystemContext().getActionManager().setProperty(832, -3, -1, null);
        }
		
		return true;
	}
	
	@Override
	public void release() {
		super.release();
		// Only references are dropped; no layout or flip changes here.
		this.sheet = null;
		this.cells = null;
		this.cellIds = null;
        this.redoIds = null;
        this.flipStates = null;
	}
}
