/*
 * Takes the active text editor when constructed, and replaces it with the revision task panel's
 * view if that view has focus. It then opens a ZoomDialog that uses this object as its FrameEdge
 * callback. The dialog's calls report the zoom from the captured editor and store a zoom index
 * (setZoomIndex) and a row and column (setOrigin). applyZoomAt later passes all three, with a
 * factor, to applyZoomAndRender, so setOrigin and setZoomIndex should run before it. The static
 * helpers read values from the border service for the current document panel's editor and return
 * fixed defaults when there is no panel or editor.
 */
package app.gridmenu;

import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.drawing.style.ShapeStyle;
import app.comment.RevisionPanel;
import app.doc.api.control.DocumentController;
import emo.file.print.DocumentHandle;
import app.geom.render.LayoutNode;

import java.awt.Frame;

public class DocumentValueController implements FrameEdge {
    private TextEditor document;
    /**
     * Last value given to setZoomIndex. getState returns it and applyZoomAt forwards it. It stays
     * 0 until setZoomIndex is called.
     */
    private int currentValue;
	// 记住的位置
    private int row=-1;
    private int column=-1;
    private AppContext2 mainControl;

    @Override
	public float[] getScaleFactors() { 
        return null; 
    }
    @Override
	public boolean isFitSelected() { 
        return false; 
    }
    @Override
	public int[] getZoomRange() { 
        return null; 
    }

    public DocumentValueController(Frame frame, boolean modal, DocumentController controller){
        this.mainControl= controller.getIMainControl();
        this.document= EditorHelper.getActiveEditor(mainControl);
        // The revision panel's view is used only when the panel has that type and its view
        // currently has focus, so a focused revision view wins over the main editor.
        ITaskPanel panel=mainControl.navPanel.getTaskPanel(4112);
        if(panel!=null && panel instanceof RevisionPanel){//是否有修订面板
            TextEditor doc=((RevisionPanel)panel).getView();
            if(doc!=null && doc.hasFocus()){
                this.document=doc;
            }
        }
        // Both fields are assigned before the dialog receives this controller.
        new ZoomDialog(frame, modal, this,controller);
    }
	
	/** 取得当前页的显示比例 */
    @Override
	public float getZoom(){
        // Reports 1.0 when no editor was captured.
        return document != null ? document.getZoomFactor() : 1.0f;
    }

    /** 设定当前页的比例 */
    @Override
	public void setZoom(float factor){
    }

    /** 取得当前文档 */
    public TextEditor getDocument() {
        return document;
    }

    /**
     * 按记住的位置应用缩放比例
     * @param factor
     */
    public void applyZoomAt(float factor,TextEditor editor){
        // Does nothing unless the active view is a document panel. The captured editor is
        // preferred and the editor argument is used only when none was captured.
        if(this.mainControl.getActiveView() instanceof DocumentHandle) {
            if(document!=null){
                document.applyZoomAndRender(this.mainControl,this.row,this.column, this.currentValue,factor);
            }else {
                editor.applyZoomAndRender(this.mainControl,this.row,this.column,this.currentValue,factor);
            }
        }
    }

    @Override
    public void setZoomIndex(int status) {
        this.currentValue= status;
    }

    public int getState() {
        return this.currentValue;
    }

    @Override
	public int getType(){ return 1; }

    /** 取得当前画笔样式的模式 */
    public int getSelectionIndex() {
        DocumentHandle dc= EditorHelper.getDocumentPanel(mainControl);
        // Returns 0 when there is no document panel. Otherwise it returns the mode of the main
        // editor's border style.
        int index= 0;
        if(dc != null){
            TextEditor datSet= dc.getMainEditor();
            index= EditorHelper.getBorderService().getStyle(datSet).getMode();
        }
        return index;
    }

    public static short[] getPaletteColor(AppContext2 ctx){
        DocumentHandle dc= EditorHelper.getDocumentPanel(ctx);
        if(dc != null){
            TextEditor ss= dc.getCurrentEditor();
            return EditorHelper.getBorderService().getPaletteColor(ss);
        }
        // Fixed three-element fallback used when no document panel exists.
        return new short[]{84, 104, 30};
    }

    /** 取得当前sheet的索引 */
    public static int getSheetIndex(AppContext2 ctx) {
        DocumentHandle dc= EditorHelper.getDocumentPanel(ctx);
        if(dc!= null){
            TextEditor datSet= dc.getMainEditor();
            return datSet.getSheetIndex();
        }
        // Falls back to 1 without a document panel.
        return 1;
    }

    /** 当前单元格的尺寸 */
    public static int[] getCellSize(AppContext2 ctx) {
        // Both paths return this array, which stays at 1 by 1 when no panel exists.
        int[] size= {1, 1};
        DocumentHandle dc= EditorHelper.getDocumentPanel(ctx);
        if(dc!= null){
            TextEditor datSet= dc.getCurrentEditor();
            size[0]= EditorHelper.getBorderService().getCellWidth(datSet);
            size[1]= EditorHelper.getBorderService().getCellHeight(datSet);
            return size;
        }
        return size;
    }

    /**
     * 用于记住位置
     * @param row
     * @param column
     */
    public void setOrigin(int row,int column){
        this.row = row;
        this.column = column;
    }

    public static int[] getRowColumnCounts(AppContext2 ctx) {
         TextEditor c= EditorHelper.getActiveEditor(ctx);
        if(c== null){
            // Without an active editor the counts default to two rows and three columns, matching
            // GridPopupButton's field defaults.
            return new int[]{2, 3};
        }
        return EditorHelper.getBorderService().getRowColumnCounts(c);
    }
    /** 取得单元格边框 */
    public static int[][] getCellBorders(LayoutNode ps, ShapeStyle n){
        // Delegates directly, with no null handling of its own.
        return EditorHelper.getBorderService().getCellBorders(ps, n);
    }
}
