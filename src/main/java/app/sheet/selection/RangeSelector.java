/*
 * Draws two sets of outlines over a SheetView. Cell selections are kept as parallel selectionInfos
 * (cell bounds) and selectionRects (pixels) and painted as dashed borders; reference ranges are
 * kept as parallel ranges and rangeBounds and painted with colored handles from PALETTE. Selection
 * methods append to or reshape the last selection, repaint through invalidateRect, build reference
 * text and notify RangeListeners, while navigation methods briefly rewrite the anchor, call
 * extendSelection and restore it. Reference ranges come from setRanges or from formula references
 * in buildFromCells, which also colors the formula text. hitTest must pick activeIndex and
 * handleType before beginDrag, continueDrag and endDrag move or resize that range and commit chart
 * edits.
 */
package app.sheet.selection;

import app.props.CellAddress;
import app.chart.data.ChartRangeEdit;
import app.numfmt.ArgSeparator;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import emo.doors.CellRange;
import app.refs.FormulaRef;
import sheet.formula.text.CellRef;
import formula.eval.FormulaFormatter;
import app.sheet.edit.AddressFormat;
import app.sheet.edit.CellEditController;
import app.sheet.edit.SheetUtil;
import app.dropdown.FormulaBar;
import app.sheet.grid.pane.FillModel;
import app.text.layout.CellEditor2;
import g.a4.n.event.RangeEvent;
import g.a4.n.event.RangeListener;
import app.pivot.SheetInteractions;
import app.sheet.table.BlockTable;
import app.sheet.table.TableBlock;
import app.sheet.view.SheetView;
import app.attrs.TextDocument;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.ConfigStore;
import emo.doors.Disposable;
import emo.ebeans.ERange;
import emo.ebeans.PaintGraphics;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Each ActionEvent repaints the current selections through repaintSelection, which flips xorFlag.
 * paint then uses the other dash phase, so a repeating event source makes the dashed outline
 * alternate between two patterns.
 */
public class RangeSelector implements ActionListener, Disposable{ 
    
    /**
     * Holds one palette slot per reference range, rebuilt by buildColorIndexes only when
     * buildFromCells runs without a cell editor. Ranges with equal pixel bounds share a slot, so
     * bounds A, B, A give slots 0, 1, 0.
     */
    private ArrayList colorIndexes=new ArrayList();
	
    /**
     * Scratch x, y, width, height used by repaintSelection when there are ten or more selections.
     * Each merge step replaces the array with the one SheetUtils.mergeBounds returns.
     */
    int[] unionBuffer=new int[4];
    
    /**
     * enabled gates both handle drawing and handle hit testing; visible gates all of paint,
     * including the selection outline.
     */
    private boolean enabled=true;
    private boolean visible=true;
    
    private SheetView editor;
    /**
     * selectionRects and selectionInfos are parallel: entry i of one describes entry i of the
     * other. The last entry is the one that extendSelection, extendLine and the navigation methods
     * reshape. In selectionInfos, startRow and endRow hold the coordinate bounded by 1048575, and
     * startColumn and endColumn the one bounded by 16383.
     */
    private Rectangle[] selectionRects;
    private CellRange[] selectionInfos;
    /**
     * The fixed corner for extending a selection. Both set to -1 means there is no anchor, and
     * extendSelection or extendLine then start a new selection instead of extending.
     */
    private int anchorCol;
    private int anchorRow;
    /**
     * When true, syncSpanState stamps the editor's sheet span into every selection, and
     * getSheetPrefix adds the sheet name even within the same book.
     */
    private boolean extendMode;
    private EventListenerList listenerList;
    /**
     * ranges and rangeBounds are parallel, one cell range and its pixel outline per reference.
     * Entries may be null after setRanges, and every loop over them skips null bounds.
     */
    private CellRange[] ranges;
    private Rectangle[] rangeBounds;
    /**
     * Text positions (int arrays) collected by buildFromCells, one per colored reference, in the
     * order the references were kept. Elements 1 and 2 of the active range's entry are passed in
     * the RangeEvent fired while dragging.
     */
    private LinkedList extraInfo;
    /**
     * 0 means no handle, 1 to 4 the corners and 5 to 8 the edges, as returned by getHandleAt.
     * resizeRange rewrites it when the pointer crosses to the opposite side, and isMoving reads
     * it.
     */
    private byte handleType;
    /**
     * Index into ranges of the range under the pointer, or -1. hitTest sets it and it stays fixed
     * for the whole drag.
     */
    private int activeIndex=-1;
    private boolean mouseDown;
    private StringBuffer textBuffer;
    /**
     * Set by the first continueDrag and cleared by endDrag or an aborted dragRange. While it is
     * true, hitTest refuses hits so the active range cannot change mid-drag.
     */
    private boolean dragging;
    /**
     * Set in beginDrag when the active range covers the whole 0..1048575 extent (spansAllCols) or
     * the whole 0..16383 extent (spansAllRows). dragRange then keeps that axis fixed, so a full
     * line only slides along the other axis.
     */
    private boolean spansAllCols;
    private boolean spansAllRows;
    /**
     * Bounds of the active range captured at beginDrag. dragRange offsets them by the pointer
     * movement, and endDrag compares the final range with them to decide whether a chart edit is
     * committed.
     */
    private int origLeft;
    private int origTop;
    private int origRight;
    private int origBottom;
    /**
     * Cell under the pointer at press time, in the same two coordinates as the range. The
     * difference between it and the current pointer cell is the drag offset.
     */
    private int grabRow;
    private int grabCol;
    /**
     * Cached merged ranges of the edited sheet, refreshed by selectCell, buildFromCells,
     * updateBounds, setExtendMode and addSelectionListener. extendSelection, moveSelection and
     * getOverlappingRanges read this cache without refreshing it.
     */
    private Vector mergeRanges;
    /**
     * Set on the first fireSelectionChanged; reset and finishEdit clear it.
     */
    private boolean changed;
    /**
     * When true, moveSelection and jumpRangeEdge start from pane 0's first cell instead of the
     * sheet's selected cell or view start when nothing is selected.
     */
    private boolean pinned;
    /**
     * Set at the end of buildFromCells and cleared by every selection change. finishEdit clears
     * reference ranges only when it is set, and updateBounds drops ranges when neither it nor
     * hasRanges is set.
     */
    private boolean loaded;
    /**
     * Flipped by repaintSelection and clearSelection. paint uses dash phase 4 when it is true and
     * phase 0 otherwise.
     */
    boolean xorFlag;
    /**
     * Reused by updateBounds so recomputing many selections does not allocate one Rectangle per
     * selection.
     */
    Rectangle tmpBounds =new Rectangle(0,0,0,0);
    /**
     * True after setRanges with a non-empty array, false after buildFromCells, clearRanges and
     * reset. While true, hitTest and beginDrag refresh shapeObject and chart from the editor's
     * chart selection, and updateBounds recomputes range outlines.
     */
    private boolean hasRanges;
    /**
     * Copied from chart.isWholeChart() during each drag step. computeHandleMask reads it, and
     * endDrag uses it to commit one edit covering all ranges instead of one covering the active
     * series.
     */
    private boolean chartMode;
    private ISolidObject shapeObject;
    private ChartControl chart;
    /**
     * Pane index under the pointer at press; continueDrag starts from it and may switch to the
     * scrolling counterpart when the pointer leaves a frozen pane.
     */
    private int hitCell;
    /**
     * Absolute flags for start row, start column, end row and end column of each reference range,
     * indexed like ranges. beginDrag copies the active range's flags into selection 0.
     */
    private boolean[] firstFlags;
    private boolean[] secondFlags;
    private boolean[] thirdFlags;
    private boolean[] fourthFlags;
    private static final int FLAG_256 = 256;
    private static final int FLAG_128 = 128;
    private static final int FLAG_64 = 64;
    private static final int FLAG_32 = 32;
    private static final int FLAG_16 = 16;
    private static final int FLAG_8 = 8;
    private static final int FLAG_4 = 4;
    private static final int FLAG_2 = 2;
    private static final int FLAG_1 = 1;
    /**
     * Static, so every instance shares this one rectangle. unionBounds overwrites and returns it,
     * which is why buildFromCells deep-copies the old union before computing a new one.
     */
    private static Rectangle unionRect=new Rectangle(0,0,0,0);
    /**
     * OUTLINE_MARGIN 10 makes each repaint area 5 pixels wider on every side than the outline.
     * HANDLE_SIZE 5 gives getHandleAt a tolerance of 4 pixels around each edge.
     */
    private static final int HANDLE_OFFSET=2, HANDLE_SIZE=5,LINE_INSET=2,LINE_GAP=2, HANDLE_DRAW_SIZE=5,OUTLINE_MARGIN=10;
    private static Cursor defaultCursor=Cursor.getDefaultCursor();
    private static final Cursor moveCursor=Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    private static final Cursor neResizeCursor=Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
    private static final Cursor seResizeCursor=Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
    private BasicStroke solidStroke=new BasicStroke(2f);
    /**
     * Seven colors; every index into it is taken modulo 7, so the eighth distinct reference range
     * reuses PALETTE[0].
     */
    public static final Color[] PALETTE={Color.blue, ColorUtil.getColor(0,128,0), ColorUtil.getColor(153,0,204), ColorUtil.getColor(128,0,0),ColorUtil.getColor(0, 204, 51),
        ColorUtil.getColor(255, 102, 0), ColorUtil.getColor(204, 0, 153)};
    /**
     * Both strokes draw 7 pixels on and 2 off. The second starts 4 pixels into the pattern, so
     * alternating them shifts the dashes visibly.
     */
    private static BasicStroke dashStroke=new BasicStroke(2,BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,2, new float[] {7,2},0);
    private static BasicStroke dashStrokeOffset=new BasicStroke(2,BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,2, new float[] {7,2},4);

    /**
     * Starts with empty arrays and no anchor (-1, -1), so paint, hitTest and drawHandles find
     * nothing until a selection or ranges are added.
     */
    public RangeSelector(SheetView editor){
        this.editor=editor;
        this.selectionRects=new Rectangle[0];
        this.selectionInfos=new CellRange[0];
        this.anchorCol=-1;
        this.anchorRow=-1;
        this.extendMode=false;
        this.ranges=new CellRange[0];
        this.rangeBounds=new Rectangle[0];
        this.listenerList=new EventListenerList();
    }

    /**
     * Requests repaint of the outline area grown by 5 pixels per side. With clearInterior the four
     * 10-pixel border strips are repainted instead of the whole area, which spares large
     * selections a full interior repaint. For x=100, y=50, width=64, height=20 the full area is
     * (95,45,74,30); the strips are left (95,45,10,30), top (95,45,74,10), right (159,45,10,30)
     * and bottom (95,65,74,10).
     */
    private void invalidateRect(int x,int y,int width,int height,boolean clearInterior){
        if(!clearInterior) {
            editor.paintResizeHandles(0,x-OUTLINE_MARGIN/2,y-OUTLINE_MARGIN/2,width+OUTLINE_MARGIN,height+OUTLINE_MARGIN, (byte) 0);
        } else{
            // repaint only the four border strips
            editor.paintResizeHandles(0,x-OUTLINE_MARGIN/2,y-OUTLINE_MARGIN/2,OUTLINE_MARGIN,height+OUTLINE_MARGIN, (byte) 0);
            editor.paintResizeHandles(0,x-OUTLINE_MARGIN/2,y-OUTLINE_MARGIN/2,width+OUTLINE_MARGIN,OUTLINE_MARGIN, (byte) 0);
            editor.paintResizeHandles(0,x-OUTLINE_MARGIN/2+width,y-OUTLINE_MARGIN/2,OUTLINE_MARGIN,height+OUTLINE_MARGIN, (byte) 0);
            editor.paintResizeHandles(0,x-OUTLINE_MARGIN/2,y-OUTLINE_MARGIN/2+height,width+OUTLINE_MARGIN,OUTLINE_MARGIN, (byte) 0);
        }
    }

    public void onActivate(){}

    public void onDeactivate(){}

    public void setVisible(boolean visible) {
        this.visible = visible;
        if((this.selectionRects!=null)&&(this.selectionRects.length > 0)) {
        }
    }

    /**
     * Repaints the whole editor only when the flag really changes and there is either a reference
     * range or a selection to show or hide.
     */
    public void setEnabled(boolean enabled) {
        if(this.enabled!=enabled){
            this.enabled=enabled;
            if(((rangeBounds!=null)&&(rangeBounds.length > 0))|((selectionRects!=null)&&(selectionRects.length > 0))) {
                editor.repaint();
            }}
    }

   /**
    * Draws reference handles first and the dashed selection outlines on top, each clipped to the
    * current clip bounds.
    */
   public void paint(Graphics g) {
       if(!visible) return;
       SheetModel2 theBook=editor.getEditTarget();
       // Nothing is drawn when the sheet has cell protection, the style at the cell given by
       // getColumnStart and getColumnCount is locked, a shape is selected and the editor is not
       // embedded.
       if(theBook.hasCellProtection() && theBook.getCellStyle(editor.getColumnStart(), editor.getColumnCount()).locked
               && theBook.isShapeSelected() && !editor.isEmbedded()) return;
       drawHandles(g);
       if((selectionRects==null)||(selectionRects.length==0)) return;
       Rectangle clip=g.getClipBounds();
       g.setColor(PaintGraphics.tabScheme);
       // Saves the stroke so the dashed stroke chosen by xorFlag does not leak into later painting
       // on the same Graphics.
       Stroke oldStroke=((Graphics2D)g).getStroke();
       ((Graphics2D)g).setStroke(xorFlag ? dashStrokeOffset : dashStroke);
       for(int i=0; i<selectionRects.length; i++){
          drawEdges(g,selectionRects[i],clip);
       }
       ((Graphics2D)g).setStroke(oldStroke);
       // Returns the Graphics to normal paint mode after the outlines.
       g.setPaintMode();
   }

    /**
     * Draws the four sides of one selection outline with the current dashed stroke. Right and
     * bottom are pulled in 2 pixels so the 2-pixel stroke stays inside the rectangle. In mirrored
     * layout the left edge is reflected: with editor width 800 and rect x=100, width 64,
     * leftEdge=637 and rightEdge=699.
     */
    private void drawEdges(Graphics g,Rectangle rect,Rectangle clip){
        if((rect.width==0) ||(rect.height==0)) return;
        int leftEdge=rect.x;
        int topEdge=rect.y;
        int rightEdge=rect.width+rect.x - 2;
        int bottomEdge=rect.y+rect.height - 2;
        if(editor.isMirrored()){
            leftEdge=editor.getWidth()-rect.width-rect.x+1;
            rightEdge=leftEdge+rect.width -2;
            }
        // Each side is drawn only when its fixed coordinate lies inside the clip, and its ends are
        // clamped to the clip and trimmed by 3 and 2 pixels, leaving small gaps at the corners.
        // For top 50 and bottom 68 fully inside the clip, the left side runs from y=66 up to y=53.
        if((leftEdge>=clip.x)&&(leftEdge<clip.x+clip.width)&&(topEdge+1 < clip.y+clip.height)&&(bottomEdge -1 > clip.y)){
            int start=topEdge;
            int end=bottomEdge;
            if(start<clip.y) start=clip.y;
            if(end>clip.y+clip.height) end=clip.y+clip.height;
            g.drawLine(leftEdge,end-2,leftEdge,start+3);
            }

        if((topEdge>=clip.y)&&(topEdge<clip.y+clip.height)&&(leftEdge+1 < clip.x+clip.width)&&(rightEdge-1>clip.x)){
            int start=leftEdge;
            int end=rightEdge;
            if(start<clip.x) start=clip.x;
            if(end>clip.x+clip.width) end=clip.x+clip.width;
            g.drawLine(start+3,topEdge,end-2,topEdge);
            }

        if((rightEdge>clip.x)&&(rightEdge<clip.x+clip.width)&&(topEdge+1 < clip.y+clip.height)&&(bottomEdge-1>clip.y)){
            int start=topEdge;
            int end=bottomEdge;
            if(start<clip.y) start=clip.y;
            if(end>clip.y+clip.height) end=clip.y+clip.height;
            g.drawLine(rightEdge+1,start+3,rightEdge+1,end-2);
            }

        if((bottomEdge>clip.y)&&(bottomEdge<clip.y+clip.height)&&(leftEdge+1 < clip.x+clip.width)&&(rightEdge-1>clip.x)){
            int start=leftEdge;
            int end=rightEdge;
            if(start<clip.x) start=clip.x;
            if(end>clip.x+clip.width) end=clip.x+clip.width;
            g.drawLine(end-2,bottomEdge+1,start+3,bottomEdge+1);
            }
        }

    /**
     * Called before a press to decide whether the pointer is on a reference-range handle. Ranges
     * are tested from index 0 up, so where outlines overlap the lowest index wins. handleType
     * keeps the result of the last range tested, 0 when none matched.
     */
    public boolean hitTest(int x,int y){
        if(dragging)return false;
        // With reference ranges present, shapeObject and chart are refreshed from the editor's
        // chart selection, and a read-only chart blocks every hit.
        if(hasRanges){
            Object[] o=editor.getChartSelection();
            if(o!=null){
            shapeObject=(o[0] instanceof ISolidObject ? (ISolidObject)o[0] : null);
            chart=(o[1] instanceof ChartControl? (ChartControl)o[1]: null);
                if(chart!=null){
                    if(chart.isReadOnly()) return false;
                    }
                }}
        // Handles are tested in pane coordinates, the same space as rangeBounds.
        Point p=SheetUtil.toPanePoint(editor, x, y);
        int hitX=p.x,hitY=p.y;
        if(enabled){
            for(int i=0; i<rangeBounds.length; i++){
                if(rangeBounds[i]!=null){
                    handleType=getHandleAt(hitX,hitY,i);
                    if(handleType>0){
                       setActiveIndex(i);
                       return true;
                        }
                    }
                }}
        setActiveIndex(-1);
        return false;
        }

    /**
     * Repaints the areas of both the previous and the new active range, because drawHandles draws
     * the active one with bigger squares and thicker lines. Does nothing when the index is
     * unchanged.
     */
    private void setActiveIndex(int activeIndex){
        if(this.activeIndex==activeIndex) return;
        int oldIndex=this.activeIndex;
        this.activeIndex=activeIndex;
        if((oldIndex>=0)&&(oldIndex<rangeBounds.length)&&(rangeBounds[oldIndex]!=null)){
            editor.paintResizeHandles(0,rangeBounds[oldIndex].x-HANDLE_SIZE,rangeBounds[oldIndex].y-HANDLE_SIZE,rangeBounds[oldIndex].width+OUTLINE_MARGIN,rangeBounds[oldIndex].height+OUTLINE_MARGIN, (byte) 0);
            }
        if((this.activeIndex>=0)&&(this.activeIndex< rangeBounds.length)){
            editor.paintResizeHandles(0,rangeBounds[this.activeIndex].x-HANDLE_SIZE,rangeBounds[this.activeIndex].y-HANDLE_SIZE,rangeBounds[this.activeIndex].width+OUTLINE_MARGIN,rangeBounds[this.activeIndex].height+OUTLINE_MARGIN, (byte) 0);
            }
        }

    /**
     * Returns 1..4 for the corners (NW, NE, SE, SW), 5..8 for the edges (N, E, S, W), 0 if none is hit.
     */
    private byte getHandleAt(int x,int y,int handleIndex){
        // Right and bottom are the last pixels inside the outline. Corners are tested before
        // edges, so a point near a corner always reports that corner. For bounds (100,50,64,20):
        // left 100, right 163, top 50, bottom 69; point (102,52) gives 1, point (130,48) gives 5.
        int left=rangeBounds[handleIndex].x;
        int top=rangeBounds[handleIndex].y;
        int right=rangeBounds[handleIndex].x+rangeBounds[handleIndex].width-1;
        int bottom=rangeBounds[handleIndex].y+rangeBounds[handleIndex].height-1;
        int tolerance=HANDLE_SIZE-1;

        if((Math.abs(x-left)<=tolerance)&&(Math.abs(y-top)<=tolerance)){
           return 1;
           }
        if((Math.abs(x-right)<=tolerance)&&(Math.abs(y-top)<=tolerance)){
           return 2;
           }
        if((Math.abs(x-right)<=tolerance)&&(Math.abs(y-bottom)<=tolerance)){
           return 3;
           }
        if((Math.abs(x-left)<=tolerance)&&(Math.abs(y-bottom)<=tolerance)){
           return 4;
           }

        // Edge zones exclude the 4-pixel corner areas. An outline 8 pixels wide or less has no x
        // that is both greater than left+4 and less than right-4, so it offers no top or bottom
        // edge handle.
        if((x>left+tolerance) &&(x < right-tolerance)){
            if(Math.abs(y-top)<=tolerance) return 5;
            if(Math.abs(y-bottom)<=tolerance) return 7;
            }

        if((y>top+tolerance) &&(y<bottom-tolerance)){
            if(Math.abs(x-left)<=tolerance) return 8;
            if(Math.abs(x-right)<=tolerance) return 6;
            }

        return 0;
        }

   /**
    * Paints each reference range as a colored frame with square corner anchors, each with a
    * 1-pixel white border, then repaints the active range larger. Nothing is drawn while the shape
    * model's call with code 8 returns non-null and the shape layer is inactive.
    */
   private void drawHandles(Graphics g){
        if(!enabled) return;
        int rectCount=rangeBounds.length;
        if(rectCount==0) return;
        if(editor.getEditTarget().getShapeModel().call(8,null)!=null) if(!editor.getShapeLayer().isActive()) return;
        int x,y,right,bottom;
        int colorIndex=0;
        Color color=null;
        int[] colorSlots=new int[rectCount];
        // Colors are assigned in index order: a range whose bounds equal an earlier one reuses
        // that range's slot, otherwise it takes the next slot. For bounds A, B, A the slots are 0,
        // 1, 0 and the colors PALETTE[0], PALETTE[1], PALETTE[0]. buildFromCells uses the same
        // scheme for text, so text and outline colors match.
        for(int i=0; i<rectCount; i++){
            if(rangeBounds[i]==null) continue;
            boolean found=false;
            for(int j=0; j<i; j++){
                if(rangeBounds[i].equals(rangeBounds[j])){
                    found=true;
                    colorSlots[i]=colorSlots[j];
                    color=PALETTE[(colorSlots[j]%7)];
                    break;
                    }
                }
            if(!found){
                color=PALETTE[(colorIndex%7)];
                colorSlots[i]=colorIndex;
                colorIndex++;
                }
            // x and y are one pixel outside the outline, right and bottom its last pixels. In
            // mirrored layout x and right are reflected through the last pixel column: with width
            // 800, x=99 becomes 700.
            x=rangeBounds[i].x - 1;
            y=rangeBounds[i].y - 1;
            right=rangeBounds[i].x+rangeBounds[i].width - 1;
            bottom=rangeBounds[i].y+rangeBounds[i].height - 1;
            if(editor.isMirrored()){
                int maxX=editor.getWidth()-1;
                x=maxX-x;
                right=maxX-right;
                }

            //white edges
            g.setColor(Color.white);
            // The 7x7 white squares centered on the corners, overdrawn by 5x5 colored squares,
            // leave a 1-pixel white rim around each anchor.
            g.fillRect(right-3,bottom-3,7,7);
            g.fillRect(x-3,y-3,7,7);
            g.fillRect(x-3,bottom-3,7,7);
            g.fillRect(right-3,y-3,7,7);

            //proper color anchors
            g.setColor(color);
            g.fillRect(right-2,bottom-2,5,5);
            g.fillRect(x-2,y-2,5,5);
            g.fillRect(x-2,bottom-2,5,5);
            g.fillRect(right-2,y-2,5,5);

            //white edges
            g.setColor(Color.white);
            // Lines stop 4 pixels short of each corner so they do not cross the anchor squares.
            // The white inner line and the 2-pixel colored line form the frame.
            g.drawLine(x+4,y+1,right-4,y+1);
            g.drawLine(x+1,y+4,x+1,bottom-4);
            g.drawLine(right-1,y+4,right-1,bottom-4);
            g.drawLine(x+4,bottom-1,right-4,bottom-1);

            //colored edges
            g.setColor(color);
            g.drawLine(x+4,y-1,right-4,y-1);
            g.drawLine(x+4,y,right-4,y);
            g.drawLine(x-1,y+4,x-1,bottom-4);
            g.drawLine(x,y+4,x,bottom-4);
            g.drawLine(right+1,y+4,right+1,bottom-4);
            g.drawLine(right,y+4,right,bottom-4);
            g.drawLine(x+4,bottom+1,right-4,bottom+1);
            g.drawLine(x+4,bottom,right-4,bottom);
            }
        // The active range is painted again over the others with 8x8 and 6x6 anchors and 3-pixel
        // lines. Its color comes from its own slot, so activation changes thickness but not color.
        if((activeIndex>=0)&&(activeIndex<rectCount)&&(rangeBounds[activeIndex]!=null)){
            color=PALETTE[colorSlots[activeIndex]%7];
            x=rangeBounds[activeIndex].x - 1;
            y=rangeBounds[activeIndex].y - 1;
            right=(rangeBounds[activeIndex].x+rangeBounds[activeIndex].width - 1);
            bottom=(rangeBounds[activeIndex].y+rangeBounds[activeIndex].height - 1);
            if(editor.isMirrored()){
                int maxX=editor.getWidth()-1;
                x=maxX-x;
                right=maxX-right;
                }

            //white edges
            g.setColor(Color.white);
            g.fillRect(right-3,bottom-3,8,8);
            g.fillRect(x-4,y-4,8,8);
            g.fillRect(x-4,bottom-3,8,8);
            g.fillRect(right-3,y-4,8,8);

            //proper color anchors
            g.setColor(color);
            g.fillRect(right-2,bottom-2,6,6);
            g.fillRect(x-3,y-3,6,6);
            g.fillRect(x-3,bottom-2,6,6);
            g.fillRect(right-2,y-3,6,6);

            //white edges
            g.setColor(Color.white);
            g.drawLine(x+4,y+1,right-4,y+1);
            g.drawLine(x+1,y+4,x+1,bottom-4);
            g.drawLine(right-1,y+4,right-1,bottom-4);
            g.drawLine(x+4,bottom-1,right-4,bottom-1);

            //colored edges
            g.setColor(color);
            g.drawLine(x+4,y-2,right-4,y-2);
            g.drawLine(x+4,y-1,right-4,y-1);
            g.drawLine(x+4,y,right-4,y);
            g.drawLine(x-2,y+4,x-2,bottom-4);
            g.drawLine(x-1,y+4,x-1,bottom-4);
            g.drawLine(x,y+4,x,bottom-4);
            g.drawLine(right+2,y+4,right+2,bottom-4);
            g.drawLine(right+1,y+4,right+1,bottom-4);
            g.drawLine(right,y+4,right,bottom-4);
            g.drawLine(x+4,bottom+2,right-4,bottom+2);
            g.drawLine(x+4,bottom+1,right-4,bottom+1);
            g.drawLine(x+4,bottom,right-4,bottom);
            }
        }

    /**
     * Replaces the reference ranges without repainting, so the caller must request a repaint. Null
     * or empty input clears everything and sets hasRanges false. A null entry keeps null bounds.
     * Height is computed with computeWidthRange over the first coordinate and width with
     * sumRowHeights over the second. The four flag arrays start all false, and hasRanges becomes
     * true even if every entry was null.
     */
    public void setRanges(CellRange[] ranges){
        if((ranges==null)||(ranges.length < 1)){
           this.rangeBounds=new Rectangle[0];
           this.firstFlags=new boolean[0];
           this.secondFlags=new boolean[0];
           this.thirdFlags=new boolean[0];
           this.fourthFlags=new boolean[0];
           this.ranges=new CellRange[0];
           this.hasRanges=false;
           return;
           }
        int length=ranges.length;
        this.rangeBounds=new Rectangle[length];
        this.firstFlags=new boolean[length];
        this.secondFlags=new boolean[length];
        this.thirdFlags=new boolean[length];
        this.fourthFlags=new boolean[length];
        this.ranges=new CellRange[length];
        for(int i=0; i<length; i++){
            if(ranges[i]==null) continue;
            this.ranges[i]=ranges[i];
            this.rangeBounds[i]= editor.computeCellRect(0,this.ranges[i].getStartRow(),this.ranges[i].getStartColumn(),false);
            this.rangeBounds[i].height=editor.computeWidthRange(this.ranges[i].getStartRow(),this.ranges[i].getEndRow());
            this.rangeBounds[i].width=editor.sumRowHeights(this.ranges[i].getStartColumn(),this.ranges[i].getEndColumn());
            }
        this.hasRanges=true;
        }

    /**
     * The chart whose data the ranges represent. hitTest and beginDrag may replace it from the
     * editor's chart selection while reference ranges are present.
     */
    public void setChart(ChartControl chart){
        this.chart=chart;
        }

    /**
     * Repaints the outlines, which also flips xorFlag, then drops selectionRects but keeps
     * selectionInfos. Afterwards extendSelection and extendLine return early, selectCell,
     * selectLineRange and addRange start a new rectangle array, and updateBounds discards the kept
     * infos too.
     */
    public void discard(){
      if((selectionRects ==null)||(selectionRects.length==0)) return;
      repaintSelection();
      selectionRects=null;
        }

    /**
     * Adds each range through addRange with merge expansion, from the last entry to the first, so
     * entry 0 ends up as the last selection and supplies the anchor. No event is fired. Every
     * entry must be non-null.
     */
    public void restoreSelections(CellRange[] ranges){
           if(ranges==null) ranges=new CellRange[0];
            for(int i=ranges.length-1; i>=0; i--){
                addRange(ranges[i].startRow,ranges[i].startColumn,ranges[i].endRow,ranges[i].endColumn,true);
            }}

    /**
     * Returns the live array, so callers share it with this object and see later in-place changes.
     */
    public CellRange[] getSelectionInfos(){
        return selectionInfos;
        }

    /**
     * Selects the full extent, 0..1048575 by 0..16383, through selectRange. With append true it is
     * added after the existing selections.
     */
    public void selectAll(boolean append){
        if(!append) clearSelection();
        selectRange(0,0,1048575,16383);
        }


    /**
     * Appends a single-cell selection and makes it the anchor. It does not replace earlier
     * selections, so callers clear first to get a single selection. The first argument is bounded
     * by 1048575 and stored as startRow, the second by 16383 and stored as startColumn.
     */
    public void selectCell(int col,int row){
        if((col<0)||(row<0)||(col>1048575)||(row>16383)) return;
        loaded=false;
        CellRange merge= null;
        boolean mergeFlag=false;
        // Refreshes the merge cache here, since extendSelection, which usually follows, reads the
        // cache without refreshing it.
        if(editor!=null) mergeRanges=editor.getEditTarget().getMergedRanges();
        if((mergeRanges!=null)&&(mergeRanges.size()!=0)){
            // If the cell lies in a merged range, the selection snaps to the merge's first cell
            // and its outline later covers the whole merge. The list is scanned from the end and
            // the first match wins.
            for(int i=mergeRanges.size()-1; i>=0; i--){
                merge=(CellRange)mergeRanges.get(i);
                if(merge.contains(col,row)){
                    col=merge.getStartRow();
                    row=merge.getStartColumn();
                    mergeFlag=true;
                    break;
                    }
                }
            }
        if(selectionRects==null) this.selectionRects=new Rectangle[0];
        int length=selectionRects.length;
        anchorCol=col;
        anchorRow=row;
        Rectangle r2=editor.computeCellRect(0,col, row,false);
        int col0=editor.getEditRow();
        int row0=editor.getEditRow2();

        // When the editor's own sheet is being edited and this is the edit cell, the outline grows
        // 1 pixel on every side so it sits around the edit cell's border.
        if((isEditingOwnSheet())&&(col0==col && row0==row)) {
            r2.x--;
            r2.y--;
            r2.width+=2;
            r2.height+=2;
            }
        // The merged outline spans from the first cell's origin to the last cell's far edge. It
        // grows one more pixel when the edit cell lies inside the merge.
        if(mergeFlag){
            Rectangle hangCell=editor.computeCellRect(0,merge.getEndRow(),merge.getEndColumn(),false);
            r2.width=hangCell.width+hangCell.x-r2.x;
            r2.height=hangCell.height+hangCell.y-r2.y;
            if((isEditingOwnSheet())&&(merge.contains(col0,row0))) {
            r2.width++;
            r2.height++;
            }
        }
        // The arrays are immutable in length, so each new selection copies both into arrays one
        // longer and puts the new entry last.
        Rectangle[] oldRects=this.selectionRects;

        this.selectionRects=new Rectangle[length+1];
        System.arraycopy(oldRects,0,this.selectionRects,0,length);
        selectionRects[length]=r2;
        CellRange[] oldInfos=selectionInfos;
        this.selectionInfos=new CellRange[length+1];
        System.arraycopy(oldInfos,0,this.selectionInfos,0,length);
        this.selectionInfos[length]=new CellRange();
        this.selectionInfos[length].startRow=col;
        this.selectionInfos[length].startColumn=row;
        this.selectionInfos[length].endRow=col;
        this.selectionInfos[length].endColumn=row;
        // Repaints the new outline. The 2-pixel HANDLE_OFFSET shifts the area up-left, and
        // invalidateRect then adds its own 5-pixel margin.
        invalidateRect((selectionRects[length].x-HANDLE_OFFSET), (selectionRects[length].y-HANDLE_OFFSET),(selectionRects[length].width+HANDLE_OFFSET),(selectionRects[length].height+HANDLE_OFFSET), false);
        // Must run before the text is built: buildRangeText compares sheetIndex with endSheet,
        // which syncSpanState sets in extend mode.
        syncSpanState();
        // Hyperlink text takes precedence over generated reference text. The formula input's
        // reference box is updated only when some text exists.
        String formulaText=getFormulaText();
        if(formulaText==null) formulaText=buildRangeText();
        if(formulaText!=null) editor.getAppContext().formulaInput.setReferenceText(editor.formatRef(col,row,col,row));
        fireSelectionChanged(new RangeEvent(this, selectionInfos,formulaText));
        }

    /**
     * Reshapes the last selection into the rectangle between the anchor and the given cell, grown
     * to swallow every merged range it touches. If there is no anchor it starts a new single-cell
     * selection instead. Example: anchor (2,3) and target (5,1) normalize to 2..5 by 1..3.
     */
    public void extendSelection(int col,int row){
        if((col<0)||(row<0)||(col>1048575)||(row>16383)) return;
        loaded=false;
        if(selectionRects ==null) return;
        int i=selectionRects.length;
        if(i==0) return;
        if((anchorCol == -1)&&(anchorRow== -1)){
            selectCell(col,row);
            return;
            }
        int x1,y1,x2,y2,w,h;
        x1=anchorCol;
        y1=anchorRow;
        x2=col;
        y2=row;

        if(x1 > x2){
            int swap=x1;
            x1=x2;
            x2=swap;
            }
        if (y1 > y2) {
            int swap=y1;
            y1=y2;
            y2=swap;
            }
        boolean mergeFlag=false;

        // Grows repeatedly until no merged range sticks out, because covering one merge can make
        // the rectangle overlap another. Example: rectangle 2..5 by 1..3 and merge 4..7 by 3..4
        // grow to 2..7 by 1..4, then the scan repeats.
        if((mergeRanges!=null)&&(mergeRanges.size()!=0)){
            boolean expandFlag=true;
            while(expandFlag){
                expandFlag=false;
                for(int n=mergeRanges.size()-1; n>=0; n--){
                    CellRange merge=(CellRange)mergeRanges.get(n);
                    int mergeX1=merge.getStartRow();
                    int mergeY1=merge.getStartColumn();
                    int mergeX2=merge.getEndRow();
                    int mergeY2=merge.getEndColumn();
                    // A merge holding both corners means the whole rectangle lies inside it; the
                    // rectangle becomes exactly that merge and the scan stops.
                    if(merge.contains(x1,y1)&&merge.contains(x2,y2)){
                        mergeFlag=true;
                        x1=mergeX1;
                        y1=mergeY1;
                        x2=mergeX2;
                        y2=mergeY2;
                        break;
                        }
                    if((x1<=mergeX2)&&(x2>=mergeX1)&&(y1<=mergeY2)&&(y2>=mergeY1)){
                        if(mergeX1<x1){
                           x1=mergeX1;
                           expandFlag=true;
                           }
                        if(mergeY1<y1){
                            y1=mergeY1;
                            expandFlag=true;
                            }
                        if(mergeX2>x2){
                            x2=mergeX2;
                            expandFlag=true;
                            }
                        if(mergeY2>y2){
                            y2=mergeY2;
                            expandFlag=true;
                            }
                  }}}}
        Rectangle startCell=editor.computeCellRect(0, x1, y1,false);
        int _x=startCell.x;
        int _y=startCell.y;
        Rectangle hangCell=editor.computeCellRect(0, x2, y2,false);
        int col0=editor.getEditRow();
        int row0=editor.getEditRow2();
        w=(hangCell.x+hangCell.width-_x);
        h=(hangCell.y+hangCell.height-_y);
        // When the edit cell lies on the rectangle's border, the outline is widened by 1 pixel on
        // each side. The x side is adjusted only when y1>0 and the y side only when x1>0.
        if((isEditingOwnSheet())&&((col0>=x1 && col0<=x2)&&(row0>=y1 && row0<=y2))&&
                ((col0==x1)||(col0==x2)||(row0==y1)||(row0==y2))) {
            if(y1>0) {
                _x--;
                w+=2;
                }
            if(x1>0) {
                _y--;
                h+=2;
                }
        }
        // Keeps the old outline so both the old and the new area can be repainted.
        int oldX=selectionRects[i-1].x;
        int oldY=selectionRects[i-1].y;
        int oldWidth=selectionRects[i-1].width;
        int oldHeight=selectionRects[i-1].height;
        selectionRects[i-1].x=_x;
        selectionRects[i-1].y=_y;
        selectionRects[i-1].width=w;
        selectionRects[i-1].height=h;

        // Computed from the old bounds before they are overwritten. A span product over 4 chooses
        // a strip repaint. Rows 2..5 by columns 1..4 give (3-1)*(3-1)=4, a full repaint; rows 2..6
        // by 1..4 give 6, strips. A single cell gives (-1)*(-1)=1 and a single line a negative
        // product, both full repaints.
        boolean clearOldInterior=(selectionInfos[i-1].endRow -selectionInfos[i-1].startRow -1)*(selectionInfos[i-1].endColumn -selectionInfos[i-1].startColumn -1) > 4;
        selectionInfos[i-1].startRow=x1;
        selectionInfos[i-1].startColumn=y1;
        // A selection inside one merge is stored as the merge's first cell alone, while the
        // outline still covers the whole merge.
        if(!mergeFlag){
            selectionInfos[i-1].endRow=x2;
            selectionInfos[i-1].endColumn=y2;
            }
        else{
            selectionInfos[i-1].endRow=x1;
            selectionInfos[i-1].endColumn=y1;
            }

        invalidateRect(oldX, oldY, oldWidth, oldHeight, clearOldInterior);
        boolean clearNewInterior=(selectionInfos[i-1].endRow -selectionInfos[i-1].startRow -1)*(selectionInfos[i-1].endColumn -selectionInfos[i-1].startColumn -1) > 4;
        invalidateRect(selectionRects[i-1].x, selectionRects[i-1].y, selectionRects[i-1].width, selectionRects[i-1].height, clearNewInterior);
        syncSpanState();
        String formulaText=this.getFormulaText();
        if(formulaText==null) formulaText=buildRangeText();
        if(formulaText!=null){
            String text=editor.formatRef(selectionInfos[i-1].startRow,selectionInfos[i-1].startColumn,selectionInfos[i-1].endRow,selectionInfos[i-1].endColumn);
            editor.getAppContext().formulaInput.setReferenceText(text);
            }
        fireSelectionChanged(new RangeEvent(this, selectionInfos,formulaText));
        }

    /**
     * Selects one whole line with merge expansion; identical to selectFullLine.
     */
    public void selectLine(int anchor,boolean isColumn){
        selectLineRange(anchor, isColumn, true);
    }
    /**
     * Appends a selection covering whole lines from anchor to anchor1. With isColumn true it spans
     * the first coordinate (bounded by 1048575) and all of 0..16383 in the second. Merged ranges
     * can widen the span through SheetUtil.expandSpan. Any reference ranges are cleared.
     */
    public void selectLineRange(int anchor,boolean isColumn,boolean expandMerge){
       if(anchor<0) return;
       if((isColumn&&(anchor>1048575))||(!isColumn)&&(anchor>16383)) return;
       loaded=false;
       Vector mergeRangeVector = editor.getEditTarget().getMergedRanges();
       int anchor1=anchor;
       if(expandMerge){
           // The returned long packs two ints: the high 32 bits become anchor and the low 32 bits
           // anchor1. For (3L<<32)|7 the span is 3..7. Without expansion both ends equal the given
           // index.
           long range= SheetUtil.expandSpan(mergeRangeVector,isColumn,anchor,anchor);
           anchor1= (int) range;
           anchor=   (int)(range >> 32);
           }
       if(selectionRects ==null) this.selectionRects=new Rectangle[0];
       int length=selectionRects.length;
       Rectangle r1;
       // The outline starts at the first line's cell and takes width getCellSpacing(0). If the
       // span covers more than one line, its height reaches the far edge of line anchor1.
       if(isColumn){
           anchorCol=anchor;
           anchorRow=0;
           r1=editor.computeCellRect(0, anchor,0,false);
           r1.width=editor.getCellSpacing(0);
           if(anchor!=anchor1) {
               Rectangle hangMerge=editor.computeCellRect(0, anchor1,0,false);
               r1.height=hangMerge.y+hangMerge.height-r1.y;
           }
           int col0=editor.getEditRow();
           if((isEditingOwnSheet())&&( (col0==anchor)||(col0==anchor1))) {
                r1.y--;
                r1.height+=2;
                }
           }
       else{
           anchorCol=0;
           anchorRow=anchor;
           r1=editor.computeCellRect(0,0,anchor,false);
           r1.height=editor.getCellSpacing(1);
           if(anchor!=anchor1) {
               Rectangle hangMerge=editor.computeCellRect(0, 0,anchor1,false);
               r1.width=hangMerge.x+hangMerge.width-r1.x;
           }
           int row0=editor.getEditRow2();
           if((isEditingOwnSheet())&&( (row0==anchor)||(row0==anchor1))) {
                r1.x--;
                r1.width+=2;
                }
           }
        Rectangle[] oldRects=selectionRects;
        this.selectionRects=new Rectangle[length+1];
        System.arraycopy(oldRects,0,selectionRects,0,length);
        this.selectionRects[length]= new Rectangle(r1.x,r1.y,r1.width,r1.height);
        CellRange[] oldInfos=this.selectionInfos;
        this.selectionInfos=new CellRange[length+1];
        System.arraycopy(oldInfos,0,this.selectionInfos,0,length);


        // The far end is 16383, unless a merged range covers exactly anchor..anchor1 across all of
        // 0..16383. Then endColumn is 0, the same first-cell-only storage extendSelection uses for
        // a selection inside one merge.
        if(isColumn){
            this.selectionInfos[length]=new CellRange();
            this.selectionInfos[length].startRow=anchor;
            this.selectionInfos[length].startColumn=0;
            this.selectionInfos[length].endRow=anchor1;
            boolean fullWidth=false;
            if(mergeRangeVector!=null){
                for(int i=0; i<mergeRangeVector.size(); i++){
                    CellRange mergeRange=(CellRange) mergeRangeVector.get(i);
                    if(mergeRange.getStartRow()==anchor&&
                            mergeRange.getStartColumn()==this.selectionInfos[length].startColumn&&
                            mergeRange.getEndRow()==anchor1&&
                            mergeRange.getEndColumn()==16383){
                        fullWidth=true;
                        break;
                        }}}
            if(fullWidth) this.selectionInfos[length].endColumn=0;
            else this.selectionInfos[length].endColumn=16383;

            }
        else{
            this.selectionInfos[length]=new CellRange();
            this.selectionInfos[length].startRow=0;
            this.selectionInfos[length].startColumn=anchor;
            this.selectionInfos[length].endColumn=anchor1;
            boolean fullHeight=false;
            if(mergeRangeVector!=null){
                for(int i=0; i<mergeRangeVector.size(); i++){
                    CellRange mergeRange=(CellRange) mergeRangeVector.get(i);
                    if(mergeRange.getStartRow()==0&&
                            mergeRange.getStartColumn()==anchor&&
                            mergeRange.getEndRow()==1048575&&
                            mergeRange.getEndColumn()==anchor1){
                        fullHeight=true;
                        break;
                        }}}
            if(fullHeight) this.selectionInfos[length].endRow=0;
            else this.selectionInfos[length].endRow=1048575;
        }
        // Selecting a line removes the colored reference ranges.
        if(ranges.length>0) clearRanges();

        // A single line gives a negative product and a full repaint; a span of four lines gives
        // (3-1)*(16382) and strip repaints.
        boolean clearInterior=(selectionInfos[length].endRow -selectionInfos[length].startRow -1)*(selectionInfos[length].endColumn -selectionInfos[length].startColumn -1) > 4;
        invalidateRect(selectionRects[length].x, selectionRects[length].y, selectionRects[length].width, selectionRects[length].height, clearInterior);
        syncSpanState();
        String formulaText=getFormulaText();
        if(formulaText==null) formulaText=buildRangeText();
        fireSelectionChanged(new RangeEvent(this, selectionInfos,formulaText));
        }

    public void selectFullLine(int anchor,boolean isColumn){
        selectLineRange(anchor, isColumn, true);
        }


    /**
     * Reshapes the last selection to whole lines between the stored anchor and the given line on
     * the chosen axis, always reaching the far limit on the other axis. With no anchor it starts a
     * new line selection. Example: anchorCol 4 and anchor 2 on the column axis give span 2..4.
     */
    public void extendLine(int anchor,boolean isColumn,boolean expandMerge){
        if(anchor<0) return;
        if((isColumn&&(anchor>1048575))||(!isColumn)&&(anchor>16383)) return;
        loaded=false;
        if(selectionRects ==null) return;
        int i=selectionRects.length;
        if(i==0) return;
        if((anchorCol == -1)&&(anchorRow== -1)){
            selectLine(anchor,isColumn);
            return;
            }
        int anchor1;
        if(isColumn){
           anchor1=Math.max(anchorCol,anchor);
           anchor=Math.min(anchorCol,anchor);
           }
        else{
           anchor1=Math.max(anchorRow,anchor);
           anchor =Math.min(anchorRow,anchor);
           }
        if(expandMerge){
            long range= SheetUtil.expandSpan(editor.getEditTarget().getMergedRanges(),isColumn,anchor,anchor1);
            anchor1= (int) range;
            anchor=   (int)(range >> 32);
            }

        int x;
        int y;
        if(isColumn){
            x=anchor;
            y=0;
            }
        else{
            y=anchor;
            x=0;
            }

        int w,h;
        Rectangle startCell=editor.computeCellRect(0, x, y,false);
        int _x=startCell.x;
        int _y=startCell.y;

        // Computed before any bound is overwritten so the old outline's repaint matches its old
        // size.
        boolean clearOldInterior=(selectionInfos[i-1].endRow -selectionInfos[i-1].startRow -1)*(selectionInfos[i-1].endColumn -selectionInfos[i-1].startColumn -1) > 4;
        if (isColumn){
            Rectangle hangCell=editor.computeCellRect(0, anchor1,0,false);
            w=editor.getCellSpacing(0);
            h=hangCell.y+hangCell.height-_y;
            selectionInfos[i-1].endRow=anchor1;
            selectionInfos[i-1].endColumn=16383;
            }
        else{
            Rectangle hangCell=editor.computeCellRect(0,0, anchor1,false);
            w=hangCell.x+hangCell.width-_x;
            h=editor.getCellSpacing(1);
            selectionInfos[i-1].endRow=1048575;
            selectionInfos[i-1].endColumn=anchor1;
            }
        int oldX=selectionRects[i-1].x;
        int oldY=selectionRects[i-1].y;
        int oldWidth=selectionRects[i-1].width;
        int oldHeight=selectionRects[i-1].height;
        selectionRects[i-1].x=_x;
        selectionRects[i-1].y=_y;
        selectionRects[i-1].width=w;
        selectionRects[i-1].height=h;
        invalidateRect(oldX, oldY, oldWidth, oldHeight, clearOldInterior);

        selectionInfos[i-1].startRow=x;
        selectionInfos[i-1].startColumn=y;
        boolean clearNewInterior=(selectionInfos[i-1].endRow -selectionInfos[i-1].startRow -1)*(selectionInfos[i-1].endColumn -selectionInfos[i-1].startColumn -1) > 4;
        invalidateRect(selectionRects[i-1].x, selectionRects[i-1].y, selectionRects[i-1].width, selectionRects[i-1].height, clearNewInterior);
        syncSpanState();
        String formulaText=getFormulaText();
        if(formulaText==null) formulaText=buildRangeText();
        fireSelectionChanged(new RangeEvent(this, selectionInfos,formulaText));
    }

   /**
    * Moves along the first coordinate by minus the last selection's start, landing on index 0 when
    * that line is visible. Example: start 7 gives dCol -7.
    */
   public void moveLeft(boolean append){
	int i=this.selectionInfos.length;
        if(i > 0){
            moveSelection(0-this.selectionInfos[i-1].startRow,0,append);
            }
  }

   /**
    * Same as moveLeft for the second coordinate, landing on index 0.
    */
   public void moveUp(boolean append){
	int i=this.selectionInfos.length;
        if(i > 0){
            moveSelection(0,0-selectionInfos[i-1].startColumn,append);
            }
    }


   /**
    * Steps the anchor by the deltas, clamping the first coordinate to 0..1048575 and the second to
    * 0..16383, and selects the cell. Without extend the last selection is removed first; with
    * extend a new single-cell selection is appended and earlier ones stay. With no anchor (-1) and
    * dCol 1, the new first coordinate is 0. Returns the cell as {first, second}.
    */
   public int[] moveCursorBy(boolean extend,int dCol,int dRow){//return col,row
       int newCol=anchorCol+dCol;
       int newRow=anchorRow+dRow;
       int[] select=new int[2];
       if(newCol<0) newCol=0;
       else  if(newCol >1048575) newCol=1048575;
       if(newRow<0) newRow=0;
       else if(newRow >16383) newRow=16383;
       if(!extend) removeLastSelection();
       selectCell(newCol,newRow);
       select[0]=newCol;
       select[1]=newRow;
       return select;
       }

   /**
    * Drops the last selection and repaints its old outline. The anchor is untouched and no event
    * is fired.
    */
   private void removeLastSelection(){
       int i;
       if((selectionInfos==null)||((i=selectionInfos.length) < 1)) return;
       Rectangle[] oldRects=selectionRects;
       this.selectionRects=new Rectangle[i-1];
       System.arraycopy(oldRects,0,selectionRects,0,i-1);
       CellRange[] oldInfos=this.selectionInfos;
       this.selectionInfos=new CellRange[i-1];
       System.arraycopy(oldInfos,0,selectionInfos,0,i-1);
       boolean clearInterior=(oldInfos[i-1].endRow -oldInfos[i-1].startRow -1)*(oldInfos[i-1].endColumn -oldInfos[i-1].startColumn -1) > 4;
       invalidateRect(oldRects[i-1].x, oldRects[i-1].y, oldRects[i-1].width, oldRects[i-1].height, clearInterior);
       }

    /**
     * With skipHiddenCells true, moves to the next data boundary through jumpRangeEdge (extending)
     * or jumpCellEdge; otherwise steps by the deltas through moveSelection.
     */
    public int[] moveSelectionEdge(int dx,int dy,boolean extend,boolean skipHiddenCells){
       if(skipHiddenCells){
           if(extend) return jumpRangeEdge(dx,dy);
           return jumpCellEdge(dx,dy);
           }
        return moveSelection(dx,dy,extend);
       }

    /**
     * Only the axis with a nonzero delta moves; the other keeps its starting value. The result
     * becomes a fresh single-cell selection after clearSelection.
     */
    private int[] jumpCellEdge(int dColumn,int dRow){
        int[] pos=new int[2];
        int x=anchorCol;
        int y=anchorRow;
        clearSelection();
        if(dColumn<0){
            x=SheetUtil.previousDataRow(editor.getEditTarget(),anchorCol,anchorRow);
            }
        else if(dColumn>0){
            x=SheetUtil.nextDataRow(editor.getEditTarget(),anchorCol,anchorRow);
            }

        if(dRow <0) {
            y=SheetUtil.previousDataColumn(editor.getEditTarget(),anchorCol,anchorRow);
            }
        else if(dRow>0){
            y=SheetUtil.nextDataColumn(editor.getEditTarget(),anchorCol,anchorRow);
            }
        selectCell(x,y);
        pos[0]=x;
        pos[1]=y;
        return pos;
        }

    /**
     * Moves one edge of the last selection to the next data boundary. When nothing is selected it
     * first selects the anchor, or the view or pane start. For each axis it either pulls the far
     * edge back toward the anchor or pushes the near edge outward. It points the anchor at the
     * opposite corner so extendSelection builds the right rectangle, then restores the anchor.
     * Returns the moved corner.
     */
    public int[] jumpRangeEdge(int dCol,int dRow){
        int size=this.selectionInfos.length;
        int[] pos=new int[2];
        if(size==0){
            if((anchorCol<0)||(anchorRow<0)){
                if(!pinned){
                    this.anchorCol=editor.getColumnStart();
                    this.anchorRow=editor.getColumnCount();
                }
                else{
                    this.anchorCol=editor.getPaneStartRow(0);
                    this.anchorRow=editor.getRowPadding(0);
                }
            }
            selectCell(anchorCol,anchorRow);
            size=1;
            }
        SheetModel2 theBook=editor.getEditTarget();

        int row_;
        int column_;
        int x1_=selectionInfos[size-1].startRow;
        int y1_=selectionInfos[size-1].startColumn;
        int x2_=selectionInfos[size-1].endRow;
        int y2_=selectionInfos[size-1].endColumn;
        int startAnchorRow_=this.anchorCol;
        int startAnchorColumn_=this.anchorRow;
        Vector mergeRange=this.getOverlappingRanges(selectionInfos[size-1]);
        if(dCol<0){
            boolean findMinimum=true;
            // The anchor lies before the far edge, so a negative step pulls that edge back. The
            // target is the previous data line from x2_, moved above any merged range inside the
            // selection. If it does not pass the anchor, the selection is rebuilt from (x1_,y1_)
            // to the target; lines of zero height are stepped over.
            if(anchorCol<x2_){
                row_=skipMergedRanges(x2_+(SheetUtil.previousDataRow(theBook,x2_,anchorRow)-x2_),mergeRange,0);
                if (row_>=anchorCol){
                    this.anchorCol=x1_;
                    this.anchorRow=y1_;
                    while(this.editor.getRowHeightPixels(row_)==0 && row_>0) row_--;
                    extendSelection(row_,y2_);
                    this.anchorCol=startAnchorRow_;
                    this.anchorRow=startAnchorColumn_;
                    findMinimum=false;
                    pos[0]=row_; pos[1]=y2_;
                    }}
            // Otherwise the near edge is pushed outward by the data offset from x1_, with the
            // anchor set to the far corner (x2_,y2_) and lines of zero height stepped over.
            if(findMinimum){
                row_=SheetUtil.previousDataRow(theBook,x1_,anchorRow)-x1_;
                skipMergedRanges(x2_+row_,mergeRange,0);
                this.anchorCol=x2_;
                this.anchorRow=y2_;
                while((x1_+row_>0)&&(this.editor.getRowHeightPixels(x1_+row_)==0)) x1_--;
                extendSelection(x1_+row_,y1_);
                this.anchorCol=startAnchorRow_;
                this.anchorRow=startAnchorColumn_;
                pos[0]=x1_+row_; pos[1]=y1_;
                }
        }else if(dCol>0){
            boolean findMinimum=true;
            if(anchorCol>x1_){
                row_=skipMergedRanges(x1_+(SheetUtil.nextDataRow(theBook,x1_,anchorRow)-x1_),mergeRange,2);
                if(row_<=anchorCol){
                    this.anchorCol=x2_;
                    this.anchorRow=y2_;
                    while(this.editor.getRowHeightPixels(row_)==0 && row_<1048575) row_++;
                    extendSelection(row_,y1_);
                    this.anchorCol=startAnchorRow_;
                    this.anchorRow=startAnchorColumn_;
                    findMinimum=false;
                    pos[0]=row_; pos[1]=y1_;
                   }}
            if(findMinimum){
                // The outward offset is capped so the edge never passes index 1048575.
                row_=SheetUtil.nextDataRow(theBook,x2_,anchorRow)-x2_;
                if(x2_+row_> 1048575) row_=1048575-x2_;
                this.anchorCol=x1_;
                this.anchorRow=y1_;
                while(((x2_+row_)< 1048575)&&(this.editor.getRowHeightPixels(x2_+row_)==0)) x2_++;
                extendSelection(x2_+row_,y2_);
                this.anchorCol=startAnchorRow_;
                this.anchorRow=startAnchorColumn_;
                pos[0]=x2_+row_; pos[1]=y2_;
                }}

        // The second-axis branches mirror the first-axis ones, using getRowPixels for the
        // zero-size test and 16383 as the limit.
        if(dRow <0) {
            boolean findMinimum=true;
            if(anchorRow<y2_){
               column_=skipMergedRanges(y2_+(SheetUtil.previousDataColumn(theBook,anchorCol,y2_)-y2_),mergeRange,1);
               if(column_>=anchorRow){
                   this.anchorCol=x1_;
                   while(this.editor.getRowPixels(column_)==0 && column_>0) column_--;
                   extendSelection(x2_,column_);
                   this.anchorCol=startAnchorRow_;
                   findMinimum=false;
                   pos[1]=column_; pos[0]=x2_;
                   }}
            if(findMinimum){
                column_=SheetUtil.previousDataColumn(theBook,anchorCol,y1_)-y1_;
                skipMergedRanges(y2_+column_,mergeRange,1);
                this.anchorCol=x2_;
                while((y1_+column_>0)&&(this.editor.getRowPixels(y1_+column_)==0)) y1_--;
                extendSelection(x1_,y1_+column_);
                this.anchorCol=startAnchorRow_;
                pos[1]=y1_+column_; pos[0]=x1_;
                }
            }
        else if(dRow>0){
            boolean findMinimum=true;
            if(anchorRow>y1_){
                column_=skipMergedRanges(y1_+(SheetUtil.nextDataColumn(theBook,anchorCol,y1_)-y1_),mergeRange,3);
                if(column_<=anchorRow){
                    this.anchorCol=x2_;
                    this.anchorRow=y2_;
                    while(this.editor.getRowPixels(column_)==0 && column_<16383) column_++;
                    extendSelection(x1_,column_);
                    this.anchorCol=startAnchorRow_;
                    this.anchorRow=startAnchorColumn_;
                    findMinimum=false;
                    pos[1]=column_; pos[0]=x1_;
                    }}
            if(findMinimum){
                column_=SheetUtil.nextDataColumn(theBook,anchorCol,y2_)-y2_;
                if(y2_+column_>16383) column_=16383-y2_;
                this.anchorCol=x1_;
                this.anchorRow=y1_;
                while(((y2_+column_)< 16383)&&(this.editor.getRowPixels(y2_+column_)==0)) y2_++;
                extendSelection(x2_,y2_+column_);
                this.anchorCol=startAnchorRow_;
                this.anchorRow=startAnchorColumn_;
                pos[1]=y2_+column_; pos[0]=x2_;
                }}
        return pos;
        }
            
   /**
    * Handles one arrow-key step. With no selection, it starts from the sheet's selected cell (or
    * pane 0 when pinned); a start inside a merged range jumps just past the merge on the moving
    * side. With extend and a selection, it moves one edge of the last selection. Otherwise it
    * moves the single cell from the anchor. Returns the new cell.
    */
   public int[] moveSelection(int dCol,int dRow,boolean extend){
	int i=this.selectionInfos.length;
        int[] pos=new int[2];
        if(i==0){
            int x;
            int y;
            if(!pinned){
                x=this.editor.getEditTarget().getSelectedRow(this.editor.getActiveSheet());
                y=this.editor.getEditTarget().getSelectedColumn(this.editor.getActiveSheet());
            }
            else{
                x=this.editor.getPaneStartRow(0);
                y=this.editor.getRowPadding(0);
            }

            int xTemp=x;
            int yTemp=y;
            Vector mergeRange=mergeRanges;
            // Example: start inside a merge spanning first-coordinate 4..6 and dCol +1 gives
            // target 7. An axis with zero delta keeps its start value.
            if((mergeRanges!=null)&&(mergeRange.size()!=0)){
                for(int n=mergeRange.size()-1; n>=0; n--){
                    CellRange merge=(CellRange)mergeRange.get(n);
                    if(merge.contains(x,y)){
                        if(dCol<0) xTemp=merge.getStartRow()-1;
                        if(dCol>0) xTemp=merge.getEndRow()+1;
                        if(dRow <0) yTemp=merge.getStartColumn()-1;
                        if(dRow >0) yTemp=merge.getEndColumn()+1;
                        if(extend)selectRange(x,y,xTemp,yTemp);
                        else selectCell(xTemp,yTemp);
                        pos[0]=xTemp;
                        pos[1]=yTemp;
                        return pos;
                        }}}
            xTemp=x+dCol;
            yTemp=y+dRow;
            // skip hidden rows and columns
            if(dCol!=0)
            while(this.editor.getRowHeightPixels(xTemp)==0){
                xTemp+=dCol;
                if((xTemp<0)||(xTemp>1048575)){
                    xTemp=x;
                    break;
                    }}
            if(dRow!=0)
            while(this.editor.getRowPixels(yTemp)==0){
                yTemp+=dRow;
                if((yTemp<0)||(yTemp>16383)){
                    yTemp=y;
                    break;
                    }}

            if(extend)selectRange(x,y,xTemp,yTemp);
            else selectCell(xTemp,yTemp);
            pos[0]=xTemp;
            pos[1]=yTemp;
            return pos;
            }
        // Example: selection 3..6 with anchor 3 and dCol -1: the target 5 is not before the
        // anchor, so the far edge is pulled in, giving 3..5. With anchor 6, target 5 is before it,
        // so the anchor becomes (6,y2) and the near edge grows to 2, giving 2..6.
        if(extend&&(i > 0)){//extend range from anchor cell
            int x1=selectionInfos[i-1].startRow;
            int y1=selectionInfos[i-1].startColumn;
            int x2=selectionInfos[i-1].endRow;
            int y2=selectionInfos[i-1].endColumn;
            int startAnchorRow=this.anchorCol;
            int startAnchorColumn=this.anchorRow;
            Vector mergeRange=this.getOverlappingRanges(selectionInfos[i-1]);

                // skipMergedRanges moves the target past merged ranges lying wholly inside the
                // selection, so an edge never stops in the middle of one. The anchor is restored
                // after every extendSelection.
                if(dCol!=0){
                if(dCol<0){
                    int rowTemp=skipMergedRanges(x2+dCol,mergeRange,0);
                    if (rowTemp<this.anchorCol){
                        this.anchorCol=x2;
                        this.anchorRow=y2;
                        while(x1+dCol>0 &&
                                this.editor.getRowHeightPixels(x1+dCol)==0)
                            x1--;
                        extendSelection(x1+dCol,y1);
                        this.anchorCol=startAnchorRow;
                        this.anchorRow=startAnchorColumn;
                        pos[0]=x1+dCol;
                        pos[1]=y1;
                        }
                    else{
                        this.anchorCol=x1;
                        this.anchorRow=y1;
                         while(this.editor.getRowHeightPixels(rowTemp)==0 && rowTemp>0)
                             rowTemp--;
                        extendSelection(rowTemp,y2);
                        this.anchorCol=startAnchorRow;
                        this.anchorRow=startAnchorColumn;
                        pos[0]=rowTemp;
                        pos[1]=y2;
                        }}
                else{
                    int rowTemp=skipMergedRanges(x1+dCol,mergeRange,2);
                    if(rowTemp>this.anchorCol){
                        this.anchorCol=x1;
                        this.anchorRow=y1;
                         while(x2+dCol<1048575 &&
                                 this.editor.getRowHeightPixels(x2+dCol)==0)
                            x2++;
                        extendSelection(x2+dCol,y2);
                        this.anchorCol=startAnchorRow;
                        this.anchorRow=startAnchorColumn;
                        pos[0]=x2+dCol;
                        pos[1]=y2;
                        }
                    else{
                         this.anchorCol=x2;
                         this.anchorRow=y2;
                        while(this.editor.getRowHeightPixels(rowTemp)==0 &&
                                rowTemp<1048575)
                            rowTemp++;
                        extendSelection(rowTemp,y1);
                        this.anchorCol=startAnchorRow;
                        this.anchorRow=startAnchorColumn;
                        pos[0]=rowTemp;
                        pos[1]=y1;
                        }
                    }
                }
                    
                // The second axis repeats the same two cases using getRowPixels and the limit
                // 16383.
                if(dRow != 0){
                        if(dRow <0){
                            int columnTemp=skipMergedRanges(y2+dRow,mergeRange,1);
                            if(columnTemp<this.anchorRow){
                                this.anchorCol=x2;
                                this.anchorRow=y2;
                                while(y1+dRow>0 &&
                                        this.editor.getRowPixels(y1+dRow)==0)
                                    y1--;
                                extendSelection(x1,y1+dRow);
                                this.anchorCol=startAnchorRow;
                                this.anchorRow=startAnchorColumn;
                                pos[1]=y1+dRow;
                                pos[0]=x1;
                                }
                            else{
                                this.anchorCol=x1;
                                this.anchorRow=y1;
                                while(this.editor.getRowPixels(columnTemp)==0 &&
                                        columnTemp>0)
                                    columnTemp--;
                                extendSelection(x2,columnTemp);
                                this.anchorCol=startAnchorRow;
                                this.anchorRow=startAnchorColumn;
                                pos[1]=columnTemp;
                                pos[0]=x2;
                                }}
                        else{
                            int columnTemp=skipMergedRanges(y1+dRow,mergeRange,3);
                            if(columnTemp>this.anchorRow){
                                this.anchorCol=x1;
                                this.anchorRow=y1;
                                while(y2+dRow<16383 &&
                                        this.editor.getRowPixels(y2+dRow)==0)
                                    y2++;
                                extendSelection(x2,y2+dRow);
                                this.anchorCol=startAnchorRow;
                                this.anchorRow=startAnchorColumn;
                                pos[1]=y2+dRow;
                                pos[0]=x2;
                                }
                            else{
                                this.anchorCol=x2;
                                this.anchorRow=y2;
                                while(this.editor.getRowPixels(columnTemp)==0 &&
                                        columnTemp<16383)
                                    columnTemp++;
                                extendSelection(x1,columnTemp);
                                this.anchorCol=startAnchorRow;
                                this.anchorRow=startAnchorColumn;
                                pos[1]=columnTemp;
                                pos[0]=x1;
                                }}
                    }}
        else{
            // Plain move: the target steps from the anchor past zero-size lines, the selection is
            // cleared, and the anchor is set one step behind the target. A negative target selects
            // that anchor cell instead. If the anchor lies in a merged range, the target jumps
            // just past the merge.
            int x=this.anchorCol+dCol;
            int y=this.anchorRow+dRow;
            // skip hidden rows and columns
            if(dCol!=0)
            while(this.editor.getRowHeightPixels(x)==0){
                x+=dCol;
                if((x<0)||(x>1048575)){
                    x=anchorCol;
                    break;
                    }}
            if(dRow!=0)
            while(this.editor.getRowPixels(y)==0){
                y+=dRow;
                if((y<0)||(y>16383)){
                    y=anchorRow;
                    break;
                    }}
            this.clearSelection();
            anchorCol=x-dCol;
            anchorRow=y-dRow;
            if((x<0)||(y<0)){
                selectCell(anchorCol,anchorRow);
                pos[0]=anchorCol;
                pos[1]=anchorRow;
                return pos;
                }
            Vector mergeRange=mergeRanges;
            if((mergeRanges!=null)&&(mergeRange.size()!=0)){
                for(int n=mergeRange.size()-1; n>=0; n--){
                    CellRange merge=(CellRange)mergeRange.get(n);
                    if(merge.contains(anchorCol,anchorRow)){
                        if(dCol<0) x=merge.getStartRow()-1;
                        if(dCol>0) x=merge.getEndRow()+1;
                        if(dRow <0) y=merge.getStartColumn()-1;
                        if(dRow >0) y=merge.getEndColumn()+1;
                        break;
                        }}}
            selectCell(x,y);
            pos[0]=x;
            pos[1]=y;
            }
        return pos;
    }
    /**
     * Copies the sheet's active position into the anchor, but only while nothing is selected.
     */
    public void syncFromEditor(){
        if(selectionInfos==null ||selectionInfos.length==0){
           this.anchorCol=editor.getEditTarget().getActiveRow();
           this.anchorRow=editor.getEditTarget().getActiveColumn();
            }
        }

 /**
     * Moves a position past the merged ranges it falls into.
     * <li>flag=0; //up
     * <li>flag=1; //left
     * <li>flag=2; //down
     * <li>flag=3; //right
     * @param position
     * @param merge
     * @param flag
     * @return new position
     */
    private int skipMergedRanges(int position,Vector merge,int flag){
	// Repeats the scan until no merged range moves the position, so adjacent merges are all
	// skipped in one call. Flags 0 and 2 compare against the first coordinate, 1 and 3 against the
	// second. Example, flag 2: position 5 with a merge 3..7 becomes 8. A position equal to the
	// merge's first index is not moved by flag 2, nor one equal to its last index by flag 0.
	if(merge==null) return position;
	boolean go=true;
        while(go){
            go=false;
	    for(int i=merge.size()-1; i>=0; i--){
	        CellRange mergeRange=(CellRange)merge.get(i);
		int mergeX1=mergeRange.getStartRow();
		int mergeY1=mergeRange.getStartColumn();
	        int mergeX2=mergeRange.getEndRow();
		int mergeY2=mergeRange.getEndColumn();
		if(flag==0){// up
		    if((position < mergeX2)&&(position>=mergeX1)){
		        position=mergeX1-1;
			go=true;
                    }}
                else if(flag==1){// left
		    if((position<mergeY2)&&(position>=mergeY1)){
		        position=mergeY1-1;
			go=true;
                    }}
                  else if(flag==2){// down
		    if((position > mergeX1)&&(position<=mergeX2)){
		        position=mergeX2+1;
			go=true;
                    }}
		   else if(flag==3){//right
		    if((position > mergeY1)&&(position<=mergeY2)){
		        position=mergeY2+1;
			go=true;
                    }}
            }
         }
        return position;
    }

    /**
     * Collects the cached merged ranges lying wholly inside the given range, not merely
     * overlapping it. Example: range 2..9 by 1..5 keeps merge 3..4 by 2..3 but not 8..10 by 2..3.
     * Returns null when there are no merges or none fits.
     */
    private Vector getOverlappingRanges(CellRange cellRange){
        Vector mergeRange=mergeRanges;
        Vector overlapping=new Vector(10,5);
        if((mergeRange!=null)&&(mergeRange.size() > 0)){
          int x1=cellRange.startRow;
          int y1=cellRange.startColumn;
          int x2=cellRange.endRow;
          int y2=cellRange.endColumn;
          Vector merged=mergeRanges;
          if(merged.size()!=0){
                for(int i=merged.size()-1; i>=0; i--){
                    CellRange range=(CellRange)merged.get(i);
                    if((x1<=range.getStartRow()) && (y1<=range.getStartColumn())&&(x2>=range.getEndRow())&&(y2>=range.getEndColumn())){
                       overlapping.add(range);
                       }}
                }
          if(overlapping.size()==0) return null;
          return overlapping;
          }
        return null;
        }

    /**
     * Rebuilds the reference ranges from parsed formula references, dropping those that belong to
     * another book or to sheets outside the referenced span. With a cell editor it also colors
     * each reference's text to match its outline. References that are dropped do not take a slot,
     * so kept ranges are packed and the arrays are trimmed at the end. Repaints the union of old
     * and new outlines and sets loaded.
     */
    public void buildFromCells(int count,Vector cellRanges,LinkedList positions,LinkedList spanPositions,CellEditor2 cellEditor,boolean invert){
        if(this.extraInfo!=null) this.extraInfo.clear();
        int x1,x2,y1,y2;
        SpreadsheetView spSheet=this.editor.getSheet();
        SheetModel2 bSheet= this.editor.getEditTarget();
        this.mergeRanges=bSheet.getMergedRanges();

        int cr=cellRanges!=null ? cellRanges.size() : 0;
        long textLength=0;
        TextDocument doc=null;
        CellFormat textAttrs=null;
        int colorIndex=0;
        int[] positionIndex = null;
        TextEditor textEditor=null;
        if(cellEditor!=null){
            textEditor=cellEditor.getView();
            String text=textEditor.getText();

            // Empty formula text removes all reference ranges and nothing else happens.
            if((text==null) || text.isEmpty() ||( bSheet==null)){
                   clearRanges();
                   return;
                   }
            // A trailing carriage return is not colored.
            if(text.endsWith("\r")) text=text.substring(0, text.length()-1);
            // All text positions below are offsets from the editor's current offset.
            textLength = cellEditor.currentOffset();
            doc=textEditor.getTextDocument();
            textAttrs=doc.getEditor();
            AttributeSet2 attr = new AttributeSet2();
            // The formula text from the current offset on is first reset to the cell's default
            // color, removing colors from an earlier pass.
            textAttrs.setColor(attr, textAttrs.getColor(cellEditor.getAttributes()));
            doc.setBatchMode(0,true);
            doc.applyAttributes(textLength, text.length(), attr);
            doc.setBatchMode(0,false);
            // With invert, the cell editor is refreshed with its reset colors, and the reference
            // colors go into the formula input's editor starting at offset 0.
            if(invert){
                textEditor.refresh();
                textEditor= this.editor.getAppContext().formulaInput.getEditor();
                doc=textEditor.getTextDocument();
                textAttrs=doc.getEditor();
                textLength = 0;
            }
            positionIndex =new int[cr];
        }
        bSheet.getActiveRow();
        bSheet.getActiveColumn();

        String bookKey = this.editor.getSheet().getBookKey();
        ranges=new CellRange[cr];
        // Copied because unionBounds returns the shared unionRect, which the later union calls
        // overwrite.
        Rectangle oldUnion=(Rectangle) SheetUtils.deepCopy(unionBounds(this.rangeBounds));
        this.rangeBounds=new Rectangle[cr];
        this.firstFlags=new boolean[cr];
        this.secondFlags=new boolean[cr];
        this.thirdFlags=new boolean[cr];
        this.fourthFlags=new boolean[cr];
        this.hasRanges=false;

        short flags;
        Rectangle r1=new Rectangle(0,0,0,0),r2=new Rectangle(0,0,0,0);
        int resIndex=0;
        ConfigStore cs=this.editor.getAppContext().getDocumentManager();
        for(int i=0; i<cr;i++){
            FormulaRef cr2=(FormulaRef) cellRanges.get(i);
            flags=cr2.getType();
            // Reference types 3 and 17 become single cells, and types 4, 18, 107, 23 and 24 areas;
            // type 17 gets the sheet checks here, the area types in the else branch.
            if(flags!=4&&flags!=18&&flags!=107&&flags!=23&&flags!=24){
                if(flags==3||flags==17){
                    // Rejects references to another book (non-empty book name whose path plus name
                    // differs, ignoring case from bookKey) or made while an embedded editor edits
                    // another sheet. Missing sheet ids default to the current sheet. The current
                    // sheet's position must lie within the span; for positions 3 and 1, ordered to
                    // 1..3, a current position of 2 is kept.
                    if(flags==17){
                        // skip references to other books or to sheets outside the referenced span
                        if(cr2.bookName.length() > 0 &&!bookKey.equalsIgnoreCase(String.valueOf(cr2.bookPath)+cr2.bookName)
                                ||this.editor.isEmbedded()&&this.editor.getEditingSheet()!= bSheet)  continue;
                        int startSheet=cr2.getStartSheet(cs);
                        if(startSheet==-1) startSheet=bSheet.getIndex();
                        int endSheet=cr2.getEndSheet(cs);
                        if(endSheet==-1) endSheet=startSheet;
                        if(startSheet<1||endSheet<1||SheetUtils.getBookId(bSheet.getIndex())!=SheetUtils.getBookId(startSheet)) continue;
                        int start=spSheet.indexOfSheetById(startSheet);
                        int end=spSheet.indexOfSheetById(endSheet);
                        if(start>end){
                            int swap=start;
                            start=end;
                            end=swap;
                            }
                        boolean contains=false;
                        int curSheet=spSheet.indexOfSheetById(bSheet.getIndex());
                        for(int k=start; k<=end; k++){
                            if(curSheet==k){
                               contains=true;
                               break;
                               }}
                        if(!contains) continue;
                        }
                    if(flags==3&&this.editor.isEmbedded()&&this.editor.getEditingSheet()!= bSheet) continue;
                    // A single cell stores its start flags as end flags too.
                    x1=cr2.row1;
                    y1=cr2.column1;
                    x2=x1;
                    y2=y1;
                    ranges[resIndex]=new CellRange(x1,y1,x1,y1);
                    firstFlags[resIndex]=cr2.row1Absolute;
                    secondFlags[resIndex]=cr2.column1Absolute;
                    thirdFlags[resIndex]=cr2.row1Absolute;
                    fourthFlags[resIndex]=cr2.column1Absolute;
                    boolean merged=false;
                    // If the cell is the first cell of a merged range, its outline covers the
                    // merge while the stored range stays one cell.
                    if((mergeRanges!=null)&&(mergeRanges.size()!=0)){
                        for(int n=mergeRanges.size()-1; n>=0; n--){
                            CellRange merge=(CellRange)mergeRanges.get(n);
                            if(x1==merge.getStartRow()&&y1==merge.getStartColumn()){
                                x2=merge.getEndRow();
                                y2=merge.getEndColumn();
                                merged=true;
                                break;
                                }}}
                    r1.x=0; r1.y=0; r1.height=0; r1.width=0;
                    if(!merged){
                        r1= this.editor.fillCellRect(r1,0,x1,y1,false);
                        this.rangeBounds[resIndex]=new Rectangle(r1.x,r1.y,r1.width,r1.height);
                        }
                    else{
                        r1= this.editor.fillCellRect(r1,0,x1,y1,false);
                        r2.x=0; r2.y=0; r2.height=0; r2.width=0;
                        r2=this.editor.fillCellRect(r2,0,x2,y2,false);
                        this.rangeBounds[resIndex]=new Rectangle(r1.x,r1.y,r2.x+r2.width-r1.x,r2.y+r2.height-r1.y);
                        }
                    }
                }
            else{
                // Because && binds tighter than ||, types 18, 107 and 24 always go through the
                // sheet checks, and type 23 only when it names a sheet other than the current one.
                if(flags==18||flags==107||flags==24||flags==23&&cr2.sheetName.length()>0&&!cr2.sheetName.equals(bSheet.getSheetName())){
                    // skip references to other books or to sheets outside the referenced span
                    if(cr2.bookName.length() > 0&&!bookKey.equalsIgnoreCase(String.valueOf(cr2.bookPath)+cr2.bookName)
                            ||this.editor.isEmbedded()&&this.editor.getEditingSheet()!= bSheet)  continue;
                    int startSheet=cr2.getStartSheet(cs);
                    if(startSheet==-1) startSheet=bSheet.getIndex();
                    int endSheet=cr2.getEndSheet(cs);
                    if(endSheet==-1) endSheet=startSheet;
                    if(startSheet<1||endSheet<1||SheetUtils.getBookId(bSheet.getIndex())!=SheetUtils.getBookId(startSheet)) continue;
                    int start=spSheet.indexOfSheetById(startSheet);
                    int end=spSheet.indexOfSheetById(endSheet);
                    if(start>end){
                        int swap=start;
                        start=end;
                        end=swap;
                        }
                    boolean contains=false;
                    int curSheet=spSheet.indexOfSheetById(bSheet.getIndex());
                    for(int k=start; k<=end; k++){
                        if(curSheet==k){
                           contains=true;
                           break;
                           }}
                    if(!contains) continue;
                    }
                // Types 4, 107 and 23 are dropped when an embedded editor is editing another
                // sheet.
                if((flags==4||flags==107||flags==23)&&this.editor.isEmbedded()&&this.editor.getEditingSheet()!= bSheet) continue;

                x1=cr2.row1;
                y1=cr2.column1;
                x2=cr2.row2;
                y2=cr2.column2;
                ranges[resIndex]=new CellRange(x1,y1,x2,y2);
                firstFlags[resIndex]=cr2.row1Absolute;
                secondFlags[resIndex]=cr2.column1Absolute;
                thirdFlags[resIndex]=cr2.row2Absolute;
                fourthFlags[resIndex]=cr2.column2Absolute;
                r1.x=0; r1.y=0; r1.height=0; r1.width=0;
                r1= this.editor.fillCellRect(r1,0,x1,y1,false);
                r2.x=0; r2.y=0; r2.height=0; r2.width=0;
                r2=this.editor.fillCellRect(r2,0,x2,y2,false);
                this.rangeBounds[resIndex]=new Rectangle(r1.x,r1.y,r2.x+r2.width-r1.x,r2.y+r2.height-r1.y);
                }

            // Same slot scheme as drawHandles, so the text of a reference gets the same color as
            // its outline. The text position list is indexed by input order i while the range uses
            // resIndex; element 1 is the offset and element 2 the length.
            if(cellEditor!=null) {
                AttributeSet2 attr = new AttributeSet2();
                boolean found=false;
                for(int j=0;j<resIndex; j++){
                    if(this.rangeBounds[resIndex].equals(this.rangeBounds[j])){
                        found=true;
                        positionIndex[resIndex] = positionIndex[j];
                        textAttrs.setColor(attr, PALETTE[positionIndex[j]%7]);
                        break;
                    }}
                if (!found) {
                    positionIndex[resIndex] = colorIndex;
                    textAttrs.setColor(attr, PALETTE[colorIndex%7]);
                    colorIndex++;
                }
                if((positions!=null)&&(i<positions.size())){
                    int pos[]=(int[]) positions.get(i);
                    doc.setBatchMode(0, true);
                    doc.applyAttributes(pos[1]+textLength, pos[2], attr);
                    doc.setBatchMode(0, false);
                    if(this.extraInfo==null) this.extraInfo=new LinkedList();
                    this.extraInfo.add(pos);
                    } }
            resIndex++;
        }
        // Skipped when the formula input resizes automatically. Entries whose first value is 250
        // or 215 recolor one character at offset pos_[1]: a character already in a non-white color
        // becomes white; otherwise it takes PALETTE[pos_[2] % 7] when pos_[2] is positive, else
        // the cell's default color or black.
        if((cellEditor!=null) &&(!((FormulaBar) this.editor.getAppContext().formulaInput).autoResize)){
            int positionRangeCount=spanPositions.size();
            doc.setBatchMode(0, true);
            for(int i=0; i<positionRangeCount;i++){
                  int[] pos_=(int[]) spanPositions.get(i);
                  if((pos_[0]==250)||(pos_[0]==215)){
                      short[] fs = new short[0];
                      fs = textAttrs.getColorCodes((AttributeSet2) textEditor.getAttributesAt(textLength+pos_[1]));
                      if(fs!=null){
                           Color color = textAttrs.toColor(fs);
                           if ((color!=null)&&(!color.equals(Color.WHITE))){
                               AttributeSet2 color_=new AttributeSet2();
                               textAttrs.setColor(color_, Color.WHITE);
                               doc.applyAttributes(pos_[1]+textLength, 1L, color_);
                               continue;
                               }
                           }

                      if (pos_[2] > 0) {
                        AttributeSet2 color_ = new AttributeSet2();
                        textAttrs.setColor(color_, PALETTE[pos_[2]%7]);
                        doc.applyAttributes(pos_[1]+textLength, 1L, color_);
                        }
                    else{
                        AttributeSet2 color_ = new AttributeSet2();
                        textAttrs.setColor(color_, textAttrs.getColor(cellEditor.getAttributes())==null ? Color.BLACK : textAttrs.getColor(cellEditor.getAttributes()));
                        doc.applyAttributes(pos_[1]+textLength, 1L, color_);
                        }
                    }}
            doc.setBatchMode(0, false);
            textEditor.refresh();
        }
        // Trims both arrays to the references actually kept; the flag arrays keep their full
        // length.
        CellRange[] resultRanges=ranges;
        Rectangle[] resultBounds=rangeBounds;
        ranges=new CellRange[resIndex];
        rangeBounds=new Rectangle[resIndex];
        System.arraycopy(resultRanges,0,ranges,0,resIndex);
        System.arraycopy(resultBounds,0,rangeBounds,0,resIndex);

        // The color list is rebuilt only when no editor was given.
        if(cellEditor==null) buildColorIndexes();
        // Repaints the area covering both the old and the new outlines, so removed outlines are
        // erased and new ones drawn in one request.
        if(rangeBounds.length > 0){
            Rectangle newUnion=unionBounds(rangeBounds);
            Rectangle union=unionBounds(new Rectangle[]{oldUnion, newUnion});
            if(union!=null) {
                editor.paintResizeHandles(0,union.x-OUTLINE_MARGIN/2,union.y-OUTLINE_MARGIN/2,union.width+OUTLINE_MARGIN,union.height+OUTLINE_MARGIN, (byte) 0);
                }
        }
        else{
            if(oldUnion!=null)
                editor.paintResizeHandles(0,oldUnion.x-OUTLINE_MARGIN/2,oldUnion.y-OUTLINE_MARGIN/2,oldUnion.width+OUTLINE_MARGIN,oldUnion.height+OUTLINE_MARGIN, (byte) 0);
        }

        loaded=true;
        }

    /**
     * Adds one Integer per non-null bound; equal bounds reuse the earlier slot, so A, B, A gives
     * 0, 1, 0.
     */
    private void buildColorIndexes(){
        colorIndexes.clear();
        int length=rangeBounds.length;
        int colorIndex=0;
        for(int i=0; i<length; i++){
            if(rangeBounds[i]==null) continue;
            boolean found=false;
            for(int j=0; j<i; j++){
                if(rangeBounds[i].equals(rangeBounds[j])){
                    found=true;
                    colorIndexes.add((Integer)colorIndexes.get(j));
                    break;
                    }}
            if(!found){
                colorIndexes.add(Integer.valueOf(colorIndex++));
                }
            }
    }

    /**
     * Returns the live list that buildColorIndexes refills.
     */
    public ArrayList getColorIndexes(){
        return this.colorIndexes;
    }
    /**
     * Bounding box of the non-null rectangles, extended one pixel past the left and top edges. For
     * (10,20,30,40) and (50,10,5,5): left 10, top 10, last x 54, last y 59 give (9,9,46,51).
     * Returns null for a null, empty or all-null array. The result is the shared unionRect, valid
     * only until the next call.
     */
    private Rectangle unionBounds(Rectangle[] rangeBounds){
        int i;
        if((rangeBounds==null)||((i=rangeBounds.length)==0)) return null;
        int Rx=Integer.MAX_VALUE;
        int Ry=Integer.MAX_VALUE;
        int Rw=0;
        int Rh=0;
        while(i-- >0){
            Rectangle bounds=rangeBounds[i];
            if((bounds==null)) continue;
            if(bounds.x < Rx) Rx=bounds.x;
            if(bounds.y < Ry) Ry=bounds.y;
            int x=(bounds.x+bounds.width - 1);
            if(Rw < x) Rw=x;
            int y=(bounds.y+bounds.height - 1);
            if(Rh < y) Rh=y;
            }
        if(Rx!=Integer.MAX_VALUE){
            unionRect.x=Rx-1;
            unionRect.y=Ry-1;
            unionRect.width=(Rw-Rx+2);
            unionRect.height=(Rh-Ry+2);
            }
        return Rx==Integer.MAX_VALUE ? null:unionRect;
    }
    /**
     * Removes all reference ranges and repaints the area they covered. It also resets activeIndex,
     * dragging, the flag arrays, hasRanges and extraInfo. Does nothing when there are none, and
     * leaves colorIndexes as they are.
     */
    public void clearRanges(){
        if((rangeBounds!=null)&&rangeBounds.length > 0){
            Rectangle union=unionBounds(rangeBounds);
            ranges=new CellRange[0];
            rangeBounds=new Rectangle[0];
            this.activeIndex=-1;
            this.dragging=false;
            this.firstFlags=new boolean[0];
            this.secondFlags=new boolean[0];
            this.thirdFlags=new boolean[0];
            this.fourthFlags=new boolean[0];
            this.hasRanges=false;
            if(union!=null)
                editor.paintResizeHandles(0,union.x-OUTLINE_MARGIN/2,union.y-OUTLINE_MARGIN/2,union.width+OUTLINE_MARGIN,union.height+OUTLINE_MARGIN, (byte) 0);
            if(this.extraInfo!=null) extraInfo.clear();
            }
        }

    /**
     * Clears ranges and selections and all mode flags, including chartMode.
     */
    public void reset(){
        clearRanges();
        clearSelection();
        changed=false;
        pinned=false;
        this.hasRanges=false;
        this.chartMode=false;
        }

    /**
     * Reference ranges are removed only if buildFromCells produced them (loaded), so ranges set
     * through setRanges survive. Selections are always cleared.
     */
    public void finishEdit(){
        if(loaded) clearRanges();
        clearSelection();
        changed=false;
        pinned=false;
        }

    public void setPinned(boolean pinned){
        this.pinned=pinned;
        }

    /**
     * Recomputes every pixel outline from stored cell bounds, for use after the layout changes. A
     * selection inside one merge gets an outline over the whole merge. Height uses
     * computeWidthRange over the first coordinate and width sumRowHeights over the second.
     * Reference outlines are recomputed only while hasRanges is set; otherwise ranges not built by
     * buildFromCells are dropped.
     */
    public void updateBounds(){
        if(selectionRects ==null){
            this.selectionRects=new Rectangle[0];
            this.selectionInfos=new CellRange[0];
            }
        int length=this.selectionRects.length;
        int startRow,stopRow,startColumn,stopColumn;
        this.mergeRanges=editor.getEditTarget().getMergedRanges();
        for(int i=0; i<length; i++){
            startRow=selectionInfos[i].startRow;
            stopRow  =selectionInfos[i].endRow;
            startColumn=selectionInfos[i].startColumn;
            stopColumn=selectionInfos[i].endColumn;
            if((mergeRanges!=null)&&(mergeRanges.size()!=0)){
                for(int n=mergeRanges.size()-1; n>=0; n--){
                    CellRange mergeRange=(CellRange)mergeRanges.get(n);
                    if(mergeRange.contains(startRow,startColumn)&&mergeRange.contains(stopRow,stopColumn)){
                        stopRow=mergeRange.getEndRow();
                        stopColumn=mergeRange.getEndColumn();
                        break;
                        }}}
            tmpBounds.x=0;
            tmpBounds.y=0;
            tmpBounds.height=0;
            tmpBounds.width=0;
            tmpBounds= editor.fillCellRect(tmpBounds,0,startRow,startColumn,false);
            selectionRects[i].x=tmpBounds.x;
            selectionRects[i].y=tmpBounds.y;
            selectionRects[i].width=editor.sumRowHeights(startColumn,stopColumn);
            selectionRects[i].height=editor.computeWidthRange(startRow,stopRow);
            }
      // A RuntimeException while recomputing reference outlines is swallowed, leaving them as they
      // were.
      try{
        if(hasRanges){
            for(int i=this.ranges.length-1; i>=0; i--){
            if(ranges[i]==null) continue;
            Rectangle bounds=editor.computeCellRect(0,ranges[i].getStartRow(),ranges[i].getStartColumn(),false);
            this.rangeBounds[i].x=bounds.x;
            this.rangeBounds[i].y=bounds.y;
            this.rangeBounds[i].width=editor.sumRowHeights(ranges[i].getStartColumn(),ranges[i].getEndColumn());
            this.rangeBounds[i].height=editor.computeWidthRange(ranges[i].getStartRow(),ranges[i].getEndRow());
            }
            return;
        }
        if(!loaded){
            this.ranges=new CellRange[0];
            this.rangeBounds=new Rectangle[0];
            this.activeIndex=-1;
            }
        }catch (RuntimeException e){}

        }

    /**
     * Refreshes the merge cache. Turning extend mode on while the application's input is active
     * clears the selections.
     */
    public void setExtendMode(boolean extendMode){
          this.mergeRanges=editor.getEditTarget().getMergedRanges();
          this.extendMode=extendMode;
          if((this.extendMode)&&(editor.getAppContext().isInputActive())){
              clearSelection();
              }
        }

    /**
     * Builds the text for the selections. When auto reference is on and the only selection is one
     * cell with data arguments from SheetInteractions, it yields a call: string resource 642, "(",
     * element 1 as a sheet-prefixed cell reference, other elements quoted, joined with commas and
     * closed with ")". Otherwise it delegates to buildRefText or buildCellRefText depending on
     * SheetFormulaUtil.isEnabled().
     */
    private String buildRangeText(){
        String text=null;
        Vector eval;
        if((selectionInfos.length==1)&&
                (editor!=null)&&editor.getAppContext().getOptions().isAutoReferenceEnabled()){
            int r=selectionInfos[0].startRow;
            int c=selectionInfos[0].startColumn;
            if((selectionInfos[0].sheetIndex == selectionInfos[0].endSheet)&&(r==selectionInfos[0].endRow)&&(c==selectionInfos[0].endColumn)
                    &&(eval=SheetInteractions.getDataArguments(editor.getEditTarget(),r,c))!=null){
                text=SheetUtils.getString(642)+"(";
                int size=eval.size();
                for(int i=0; i<size; i++){
                    if(i==1 ){
                        CellRange ref=(CellRange)eval.get(i);
                        int refRow=ref.getStartRow();
                        int refColumn=ref.getStartColumn();
                        text+=getSheetPrefix()+(SheetFormulaUtil.isEnabled() ? AddressFormat.formatCellsAlt(refRow,refColumn,refRow,refColumn)
                                : AddressFormat.formatCells(refRow,refColumn,refRow,refColumn));
                        }
                    else{
                        text+="\""+(String)eval.get(i)+"\"";
                       }
                    text+=i==size-1 ? ")":String.valueOf(',');
                     }}}

        if(text!=null)return text;
        if(SheetFormulaUtil.isEnabled()) return buildRefText();
        return buildCellRefText();
        }

    /**
     * Hyperlink text for the selections, given the sheet prefix when the editor component belongs
     * to another book and the text lacks it. Null when there is none, which makes callers fall
     * back to buildRangeText.
     */
    private String getFormulaText(){
        String hyperlinkText=this.editor.findHyperlinkText(selectionInfos);
        if((hyperlinkText!=null)&&(!this.isSameSheet())){
            String sheetPrefix=getSheetPrefix();
            if(!hyperlinkText.startsWith(sheetPrefix)) hyperlinkText=sheetPrefix.concat(hyperlinkText);
            }
        return hyperlinkText;
        }

    /**
     * Joins every selection with the locale argument separator, each with the sheet prefix. Within
     * the same book they are formatted relative to the edit controller's cursor cell; otherwise
     * with absolute alternate formatting. Reuses the textBuffer field.
     */
    private String buildRefText(){
        if(textBuffer==null) textBuffer=new StringBuffer();
        else textBuffer.setLength(0);
        boolean isSameSheet;
        int osi=selectionInfos.length;
        isSameSheet=isSameSheet();
        if(osi >= 1){
            if(isSameSheet){
                 textBuffer.append(getSheetPrefix()).append(
                         AddressFormat.formatCellsAltRelative(selectionInfos[0].startRow,
                         selectionInfos[0].startColumn, selectionInfos[0].endRow, selectionInfos[0].endColumn,
                        ((CellEditController)editor.getAppContext()).cursorRow, ((CellEditController)editor.getAppContext()).cursorColumn));
              }
            else{
                textBuffer.append(getSheetPrefix()).append(
                AddressFormat.formatCellsAlt(selectionInfos[0].startRow,
                                selectionInfos[0].startColumn,
                                selectionInfos[0].endRow,
                                selectionInfos[0].endColumn));
              }         }
	    for(int i=1; i<osi; i++){
                if(isSameSheet){
                     textBuffer.append(ArgSeparator.getSeparator()).append(getSheetPrefix()).append(
                             AddressFormat.formatCellsAltRelative(selectionInfos[i].startRow,
                         selectionInfos[i].startColumn, selectionInfos[i].endRow, selectionInfos[i].endColumn,
                        ((CellEditController)editor.getAppContext()).cursorRow, ((CellEditController)editor.getAppContext()).cursorColumn));
                  }
                else{
                    textBuffer.append(ArgSeparator.getSeparator()).append(getSheetPrefix()).append(
                        AddressFormat.formatCellsAlt(selectionInfos[i].startRow,
                                        selectionInfos[i].startColumn,
                                        selectionInfos[i].endRow,
                                        selectionInfos[i].endColumn));
                  }}
            return textBuffer.toString();
            }

    /**
     * Same joining as buildRefText with the standard address format, except that the first
     * selection may use the table-style name from describeRange.
     */
    private String buildCellRefText(){
        if(textBuffer==null) textBuffer=new StringBuffer();
        else textBuffer.setLength(0);
        boolean isSameSheet;
        int osi=selectionInfos.length;
        isSameSheet=isSameSheet();
        if(osi >= 1){
            String nameText=describeRange(selectionInfos[0], isSameSheet);
            if(isSameSheet){
                 if(nameText!=null) textBuffer.append(nameText);
                 else textBuffer.append(getSheetPrefix()).append(
                        AddressFormat.formatRange(selectionInfos[0]));
                }
            else{
                if(nameText!=null) textBuffer.append(getSheetPrefix()).append(nameText);
                else
                    textBuffer.append(getSheetPrefix()).append(
                        AddressFormat.formatCells(selectionInfos[0].startRow,
                                        selectionInfos[0].startColumn,
                                        selectionInfos[0].endRow,
                                        selectionInfos[0].endColumn));
            }   }
	    for(int i=1; i<osi; i++){
                if(isSameSheet){
                     textBuffer.append(ArgSeparator.getSeparator()).append(getSheetPrefix()).append(
                        AddressFormat.formatRange(selectionInfos[i]));
                  }
                else{
                    textBuffer.append(ArgSeparator.getSeparator()).append(getSheetPrefix()).append(
                        AddressFormat.formatCells(selectionInfos[i].startRow,
                                        selectionInfos[i].startColumn,
                                        selectionInfos[i].endRow,
                                        selectionInfos[i].endColumn));
                  }}
            return textBuffer.toString();
            }

    /**
     * Returns a structured table reference for the given range, or null if none applies.
     */
    private String describeRange(CellRange cellRef,boolean isSameSheet){
        // Works only when the edited sheet has exactly one selected range. A table lookup runs
        // when that range is one cell or when both its corners fall in the same range of the
        // target sheet (oneRange). Column names come from 1-based positions in the table: left
        // column 2 and selection column 4 give getColumnName(3).
        String excelRefered=null;
        SpreadsheetView spSheet=editor.getSheet();
        // Book type 5 gets no table names.
        if(spSheet.getBookType()==5) return null;

        SpreadsheetView otherSpSheet=null;
        if(!isSameSheet){
            Component body=editor.getAppContext().getEditorComponent();
            if((body!=null)&&(body.getParent()!=null)){
                otherSpSheet=((SheetView)body.getParent()).getSheet();
                }}
        SheetModel2 sheetD=spSheet.getSheetById(cellRef.sheetIndex);
        if(sheetD==null) sheetD= spSheet.getActiveSheet();
        boolean sameSheet=false;
        SheetModel2 curSheet;
        if(isSameSheet){
            curSheet= editor.getEditingSheet();
            if(sheetD==curSheet) sameSheet=true;
            }
        else curSheet = otherSpSheet!=null ? otherSpSheet.getActiveSheet() : null;
        // If the current sheet object has no backing sheet, the referenced sheet is used instead.
        if((!sameSheet)&&(curSheet!=null)&&(curSheet.getSheet()==null)){
            curSheet = sheetD;
            }
        Vector tables=curSheet!=null ? curSheet.getSelectedRanges(): null;
        BlockTable tableFeature=(BlockTable) spSheet.findEntry(10);

        if((tableFeature==null)||(tables==null)||(tables.size()!=1)) return null;
        CellRange  curTable= (CellRange) tables.get(0);
        boolean lookUp=false;
        boolean oneRange=false;
        if((sheetD!=null)&&(curTable!=null)&&((curTable.getTopRow()!=curTable.getBottomRow())||
               (curTable.getLeftColumn()!=curTable.getRightColumn()))){
            CellRange first=sheetD.getRangeAt(curTable.getTopRow(),curTable.getLeftColumn());
            CellRange last=sheetD.getRangeAt(curTable.getBottomRow(),curTable.getRightColumn());
            if((first!=null)&&(first==last)){
                lookUp=true;
                oneRange=true;
                }
            }
        else lookUp=true;
        int start_row=cellRef.startRow;
        int start_column=cellRef.startColumn;
        int end_row=cellRef.endRow;
        int end_column=cellRef.endColumn;
        if(lookUp){
            TableBlock bt=tableFeature.findTable(sheetD,start_row,start_column,end_row,end_column);
            if(bt!=null){
                CellRange btRange=bt.getRange();
                CellRange dataRange=bt.getDataRange();
                // The whole table range maps to the name plus the first marker, the data range to
                // the bare name. Sub-ranges map to bracketed column names.
                if(btRange.isSameRange(start_row,start_column,end_row,end_column)){
                    excelRefered=bt.getName()+"[#\u5168\u90e8]";
                    }
                else if(dataRange.isSameRange(start_row,start_column,end_row,end_column)){
                    excelRefered=bt.getName();
                    }else if(btRange.contains(start_row,start_column,end_row,end_column)){
                            String field_1_ColumnName = bt.getColumnName(start_column - btRange.getLeftColumn() + 1);
                            String field_2_ColumnName = bt.getColumnName(end_column - btRange.getLeftColumn() + 1);
                            field_1_ColumnName= SheetUtils.escapeColumnName(field_1_ColumnName);
                            field_2_ColumnName= SheetUtils.escapeColumnName(field_2_ColumnName);
                            // Full-height column spans get the first marker plus one column or a
                            // column pair. Header-row and total-row spans get the second or third
                            // marker, with no column part when they cover the full width.
                            if((start_row==btRange.getTopRow())&&(end_row==btRange.getBottomRow())){
                               if(start_column==end_column)
                                   excelRefered=bt.getName()+
                                          "["+"[#\u5168\u90e8]"+","+"["+field_1_ColumnName+"]]";
                               else
                                   excelRefered=bt.getName()+
                                          "["+"[#\u5168\u90e8]"+","+"["+field_1_ColumnName+"]"+":"+"["+field_2_ColumnName+"]"+
                                          "]";
                            }else if(bt.hasHeaderRow()&&(start_row==end_row&&start_row==btRange.getTopRow())){
                                if((start_column==btRange.getLeftColumn()&&end_column==btRange.getRightColumn()))
                                    excelRefered=bt.getName()+"[#\u6807\u9898]";
                                else
                                    if(start_column==end_column)
                                    excelRefered = bt.getName() +
                                          "["+"[#\u6807\u9898]"+","+"["+field_1_ColumnName+"]]";
                                    else
                                        excelRefered=bt.getName()+
                                          "["+"[#\u6807\u9898]"+","+"["+field_1_ColumnName+"]"+":"+"["+field_2_ColumnName+"]"+
                                          "]";
                            }else if(bt.hasTotalRow()&&(start_row==end_row&&start_row==btRange.getBottomRow())){
                                if((start_column==btRange.getLeftColumn()&&end_column==btRange.getRightColumn()))
                                    excelRefered=bt.getName()+"[#\u6c47\u603b]";
                                else
                                    if(start_column==end_column)
                                        excelRefered = bt.getName() +
                                          "["+"[#\u6c47\u603b]"+","+"["+field_1_ColumnName+"]]";
                                    else
                                        excelRefered = bt.getName() +
                                          "["+"[#\u6c47\u603b]"+","+"["+field_1_ColumnName+"]"+":" +
                                          "["+field_2_ColumnName+
                                          "]"+
                                          "]";
                            }else if(dataRange.contains(start_row,start_column,end_row,end_column)){
                                // Full-height data columns drop the table name when editing within
                                // the same table (the current selection inside the data range, or
                                // just right of its left edge) and not oneRange.
                                if((start_row==dataRange.getTopRow())&&(end_row==dataRange.getBottomRow())){
                                    if(start_column==end_column){
                                        if(sameSheet&&(dataRange.contains(curTable)||
                                                     dataRange.contains(curTable.getTopRow(),curTable.getLeftColumn()-1))&&!oneRange)
                                            excelRefered ="["+ field_1_ColumnName+"]";
                                        else
                                            excelRefered =bt.getName()+"["+ field_1_ColumnName+"]";
                                        }
                                    else
                                        excelRefered=bt.getName()+
                                           "["+"["+field_1_ColumnName+"]"+":"+"["+field_2_ColumnName+"]"+"]";
                             }else if(start_row==end_row&&start_row==curSheet.getActiveRow()){
                                        if((start_column==dataRange.getLeftColumn()  &&end_column==dataRange.getRightColumn())&&end_column+1!=curSheet.getActiveColumn())
                                            excelRefered=bt.getName()+"[@]";
                                            else
                                            if((start_column>=dataRange.getLeftColumn() &&end_column<=dataRange.getRightColumn())){
                                                if(start_column!=end_column)
                                                    excelRefered=bt.getName()+
                                                         "["+"@"+"["+field_1_ColumnName+"]"+":"+"["+field_2_ColumnName+"]"+"]";
                                                else
                                                        if(sameSheet&&(dataRange.contains(curTable)||
                                                                    dataRange.contains(curTable.getTopRow(),curTable.getLeftColumn()-1))&&!oneRange){
                                                            if(field_1_ColumnName.indexOf(" ")==-1)
                                                            excelRefered ="[@"+field_1_ColumnName+"]";
                                                            else
                                                            excelRefered ="[@["+field_1_ColumnName+"]"+"]";
                                                        }
                                                        else
                                                            if(field_1_ColumnName.indexOf(" ")==-1)
                                                            excelRefered=bt.getName()+
                                                             "["+"@"+field_1_ColumnName+"]";
                                                            else
                                                            excelRefered=bt.getName()+
                                                            "["+"@"+"["+field_1_ColumnName+"]"+"]";
                                                        }
                                                    }
                                                    }
                                        }
                                    }
            // May still be null when none of the cases matched.
            return excelRefered;
            }
        return null;
        }

    /**
     * Returns the live last selection, or, when there is none, a new one-cell range at the
     * editor's getColumnStart and getColumnCount.
     */
    public CellRange getLastSelection(){
        int i;
        if((i=selectionInfos.length)<=0){
            CellRange selection=new CellRange();
            selection.startRow=selection.endRow=editor.getColumnStart();
            selection.startColumn=selection.endColumn=editor.getColumnCount();
            return selection;}
         return selectionInfos[i-1];
        }

    /**
     * Returns the coordinate stored as startRow by selectCell (bounded by 1048575), or -1 without
     * an anchor.
     */
    public int getAnchorCol(){
        return anchorCol;//rowindex
        }

    public int getAnchorRow(){
        return anchorRow;
        }

    /**
     * Requests repaint of all selection outlines and flips xorFlag so the next paint uses the
     * other dash phase. With ten or more selections it merges their bounds and repaints once;
     * otherwise each outline is repainted, as strips when its span product exceeds 4.
     */
    private synchronized void repaintSelection(){
        int n=selectionRects.length;
        if((selectionRects!=null)&&(n>0)){
            if(n>=10){
                // many selections: repaint their common bounds once
                unionBuffer[0]=selectionRects[0].x;
                unionBuffer[1]=selectionRects[0].y;
                unionBuffer[2]=selectionRects[0].width;
                unionBuffer[3]=selectionRects[0].height;
                for(int i=1;i<n;i++){
                    unionBuffer=SheetUtils.mergeBounds(unionBuffer[0],unionBuffer[1],unionBuffer[2],unionBuffer[3],selectionRects[i].x, selectionRects[i].y,selectionRects[i].width, selectionRects[i].height);
                }
                invalidateRect(unionBuffer[0], unionBuffer[1],unionBuffer[2], unionBuffer[3], false);
                }
            else{
                if(selectionInfos==null) return;
                int n2=selectionInfos.length;
                if(n2<=0) return;
                for(int k=0; k<n2; k++){
                    boolean clearInterior=(selectionInfos[k].endRow -selectionInfos[k].startRow -1)*(selectionInfos[k].endColumn -selectionInfos[k].startColumn -1) > 4;
                    invalidateRect((selectionRects[k].x), (selectionRects[k].y),(selectionRects[k].width),(selectionRects[k].height), clearInterior);
                     }}}
        xorFlag=!xorFlag;
    }
    /**
     * Removes all selections and the anchor, flipping xorFlag. The whole editor is repainted only
     * when there was an outline and no active window is set. No event is fired.
     */
    public synchronized void clearSelection(){
        if(((selectionRects==null)||(selectionRects.length <=0)) &&
                ((selectionInfos==null)||(selectionInfos.length <=0))) return;
        Rectangle dirty=unionBounds(selectionRects);
        xorFlag=!xorFlag;
        selectionRects=new Rectangle[0];
        selectionInfos=new CellRange[0];
        anchorCol=-1;
        anchorRow=-1;
        if((dirty!=null)&&(editor.getAppContext().activeWindow==null)){
             editor.repaint();
             }
 }
    /**
     * Null listeners are ignored; adding one also refreshes the merge cache.
     */
    public void addSelectionListener(RangeListener listener){
        if(listener!=null){
            this.listenerList.add(RangeListener.class, listener);
            }
        if(editor!=null)this.mergeRanges=editor.getEditTarget().getMergedRanges();
       }

    public void removeSelectionListener(RangeListener listener){
        if(listener!=null){
            this.listenerList.remove(RangeListener.class, listener);
            }
        }

    /**
     * Notifies listeners from last added to first, walking the class-listener pairs of
     * EventListenerList. Each receives the application context and the event.
     */
    private void fireSelectionChanged(RangeEvent evt){
        if(!changed) {
            changed=true;
            }
        Object[] listeners=this.listenerList.getListenerList();
        for(int i=listeners.length - 2; i>=0; i-=2){
            if(listeners[i]==RangeListener.class){
                ((RangeListener)listeners[i+1]).rangeChanged(editor.getAppContext(),evt);
                }}
    }
 /**
  * Rebuilds the selection from the active dialog's range input and fires a change. extendMode is
  * switched on and stays on. Blank input text clears both selection arrays without repainting. A
  * cell address replaces the selection with one range, while selectionRects is left as it was.
  */
 public void refreshFromChart(){
        extendMode=true;
        syncSpanState();
        String text;
        if(editor.getAppContext().getActiveDialog().currentInput instanceof ERange){
            ERange range=(ERange)editor.getAppContext().getActiveDialog().currentInput;
            text=range.getText();
            if(((text==null)||text.equals(""))&&(selectionInfos.length > 0)){
                selectionRects=new Rectangle[0];
                selectionInfos=new CellRange[0];
                }
            if(range.getCellAddress() instanceof CellAddress){
                CellAddress address=(CellAddress)range.getCellAddress();
                selectionInfos=new CellRange[1];
                selectionInfos[0]=new CellRange();
                selectionInfos[0].startRow=address.getRow1();
                selectionInfos[0].startColumn=address.getColumn1();
                selectionInfos[0].endRow=address.getRow2();
                selectionInfos[0].endColumn=address.getColumn2();
                }}
            String formulaText=getFormulaText();
            if(formulaText==null) formulaText=buildRangeText();
            fireSelectionChanged(new RangeEvent(this, selectionInfos,formulaText));
            }

    /**
     * In extend mode, every selection gets the editor's selection range elements 0 and 1 as
     * sheetIndex and endSheet.
     */
    private void syncSpanState() {
        int length=selectionInfos.length;
        if(extendMode&&length >= 1){
            int[] array= editor.getSelectionRange();
            for(int i=0;i<length;i++){
                selectionInfos[i].sheetIndex=array[0];
                selectionInfos[i].endSheet=array[1];
                }}
        }
     /**
      * Copies absolute flags from parsed references by position. A single-cell CellRef supplies
      * its row and column flags for both start and end. Other elements leave their entries
      * untouched. The collection must not be longer than the flag arrays.
      */
     public void applyFlags(Vector collection){
         if(collection==null) return;
        if((this.firstFlags==null)||(firstFlags.length< 1)) return;
        int size=collection.size();
        for(int i=0; i <size; i++){
            Object o=collection.get(i);
            if(o instanceof CellRange){
                CellRange ref=(CellRange)o;
                this.firstFlags[i]=ref.startRowAbsolute;
                this.secondFlags[i]=ref.startColumnAbsolute;
                this.thirdFlags[i]=ref.endRowAbsolute;
                this.fourthFlags[i]=ref.endColumnAbsolute;
            }else if(o instanceof CellRef){
                CellRef ref=(CellRef)o;
                this.firstFlags[i]=ref.rowAbsolute;
                this.secondFlags[i]=ref.columnAbsolute;
                this.thirdFlags[i]=ref.rowAbsolute;
                this.fourthFlags[i]=ref.columnAbsolute;
                }}}
    /**
     * Despite the name it compares books: true when the editor component has no parent, is hosted
     * by this editor, or is hosted by a SheetView whose book key equals this one.
     */
    private boolean isSameSheet(){
        Component body=editor.getAppContext().getEditorComponent();
        if(body!=null&&body.getParent()!=null&&((body.getParent()!=editor))){
          return editor.getSheet().getBookKey().equals(((SheetView)body.getParent()).getSheet().getBookKey());
           }
          return true;
        }

    /**
     * True when there is no editor component or parent, or when the component sits in this editor
     * and the editor edits its own target sheet.
     */
    private boolean isEditingOwnSheet(){
        Component body=editor.getAppContext().getEditorComponent();
        if(body==null) return true;
        Container parent=body.getParent();
        if(parent==null) return true;
        if(parent==editor&&editor.getEditingSheet()==editor.getEditTarget()) return true;
        return false;
        }

    /**
     * Prefix placed before references: empty unless the editor component is in another book or
     * extend mode is on. Example: same book, extend mode, sheet name Data without special
     * characters gives "Data!"; another book titled Book2 gives "[Book2]Data!". Quotes surround
     * the text when a name needs them.
     */
    public String getSheetPrefix(){
        boolean isSameSheet= isSameSheet();
        if(!isSameSheet||extendMode){
            // A local buffer, not the textBuffer field: buildRefText calls this while appending to
            // the field, and resetting the field here would wipe its text.
            StringBuffer textBuffer=new StringBuffer();
            String sheetName=editor.getSelectionName();
            String externalBook=!isSameSheet ? editor.getSheet().getDocument().getTitle() : "";
            boolean needApostrofe=FormulaFormatter.containsSpecialChar(sheetName)||FormulaFormatter.containsSpecialChar(externalBook);
            boolean insertApostrofeInFileRef=false;
            if(needApostrofe) textBuffer.append("'");
            if(!isSameSheet){
                textBuffer.append("[").append(externalBook).append("]");
                insertApostrofeInFileRef= FormulaFormatter.needsPathQuotes(editor.getSheet());
                if(insertApostrofeInFileRef) textBuffer.insert(0,"'"+editor.getSheet().getAltName());
                }
            textBuffer.append(sheetName);
            if(textBuffer.length() > 0){
                if(needApostrofe||insertApostrofeInFileRef){
                    textBuffer.append("'");
                    }
                return textBuffer.append("!").toString();
                }}
        return "";
        }

/**
 * True between a press and the matching release accepted by handleMouseEvent.
 */
public  boolean isMouseDown() {
        return this.mouseDown;
    }

/**
 * Routes mouse events to the drag methods and the cursor. A press opens an edit on an active
 * CellEditor2 before beginDrag; a release closes it after endDrag. Always returns true.
 */
public boolean handleMouseEvent(MouseEvent evt, int x, int y) {
	if(evt.getID()==MouseEvent.MOUSE_PRESSED){
            if(this.editor.getAppContext().getActiveEditor() instanceof CellEditor2){
                ((CellEditor2)this.editor.getAppContext().getActiveEditor()).getView().beginEdit();
            }
            mouseDown = true;
	    beginDrag(x,y);
	} else if(evt.getID()==MouseEvent.MOUSE_RELEASED){
            // only when no mouse button is still held down
            if((evt.getModifiersEx()&0x1400)==0){
		// mouseDown stays true if the release is ignored because the masked button bits are still
		// set.
		endDrag(x,y);
                if(this.editor.getAppContext().getActiveEditor() instanceof CellEditor2){
                    ((CellEditor2)this.editor.getAppContext().getActiveEditor()).getView().endEdit("\u952e\u5165");
                }
                mouseDown=false;
            }
	} else if((evt.getID() == MouseEvent.MOUSE_EXITED) ){
            setArrowCursor();
            } else if((evt.getID() == MouseEvent.MOUSE_ENTERED)){
                updateHandleCursor();
            } else if((evt.getID() == MouseEvent.MOUSE_DRAGGED)){
                continueDrag(x,y);
            } else if(evt.getID()==MouseEvent.MOUSE_MOVED){
                resetCursor();
                }
        return true;
        }

    private void setArrowCursor(){
        editor.setCursor(SheetUtil.defaultCursor);
        }
    
    /**
     * Corner handles get diagonal resize cursors, swapped in mirrored layout where left and right
     * are reversed; edge handles get the move cursor. handleType 0 leaves the cursor unchanged.
     */
    private void updateHandleCursor(){
	boolean rightToLeft=editor.isMirrored();
        switch (handleType) {
                case 1: //"NW"
                case 3: //"SE"
                    if (rightToLeft){
                       editor.setCursor(neResizeCursor);
                       break;
                       }
		    editor.setCursor(seResizeCursor);
                    break;	
                case 2: //"NE"
                case 4: //"SW"
                    if (rightToLeft){
                       editor.setCursor(seResizeCursor);
                       break;
                       }
                    editor.setCursor(neResizeCursor);
                    break;
                case 5: //"N"
                case 6: //"E"
                case 7: //"S"
                case 8: //"W"
                    editor.setCursor(moveCursor);
                    break;
                default:
                    break;
                }
    }

    /**
     * Edge handles (5 to 8) move the range instead of resizing it.
     */
    public boolean isMoving(){
        if(handleType>=5) 
            return true;
        return false;
        }
    
    /**
     * Starts a drag of the range hitTest picked; returns at once when none is active. For any
     * handle, application input is turned off and selections are cleared. Original bounds and the
     * grab cell are stored for dragRange. Selection 0 becomes a blank range carrying the active
     * range's absolute flags, and dragRange and resizeRange fill in its bounds.
     */
    private void beginDrag(int x,int y){
         if(activeIndex<0) return;
         if(hasRanges){
            Object[] o=editor.getChartSelection();
            if(o!= null){
                shapeObject=o[0]==null ? null :(ISolidObject) o[0];
                chart=o[1]==null ? null : (ChartControl)o[1];
                }}
         if(handleType>0){
            editor.getAppContext().setInputActive(false);
            clearSelection();
            }
         if((handleType>=5)) 
             editor.setCursor(defaultCursor);
         origLeft=ranges[activeIndex].getStartRow();
         origTop=ranges[activeIndex].getStartColumn();
         origRight=ranges[activeIndex].getEndRow();
         origBottom=ranges[activeIndex].getEndColumn();
         hitCell=SheetUtil.getPaneIndex(editor,false,x,y);
         grabRow=editor.locateCell(hitCell,y,true);
         grabCol=editor.findRowIndexAt(hitCell,x, true);
         if(grabRow==origLeft-1) grabRow=origLeft;
         else if(grabRow==origRight+1) grabRow=origRight;
         if(grabCol==origTop-1) grabCol=origTop;
         else if(grabCol==origBottom+1) grabCol=origBottom;
         if((origLeft==0)&&(origRight==1048575)) spansAllCols=true;
         if((origTop==0)&&(origBottom==16383)) spansAllRows=true;
         if((selectionInfos==null)||(selectionInfos.length==0)) selectionInfos=new CellRange[1];
         selectionInfos[0]=new CellRange();
         selectionInfos[0].startRowAbsolute=firstFlags[activeIndex];
         selectionInfos[0].startColumnAbsolute=secondFlags[activeIndex];
         selectionInfos[0].endRowAbsolute=thirdFlags[activeIndex];
         selectionInfos[0].endColumnAbsolute=fourthFlags[activeIndex];
         }
    
    /**
     * Commits a chart edit only when reference ranges are present, a chart is known and the active
     * range differs from its bounds at press time. The edit covers all ranges in chartMode, else
     * only the active series. A chart in a SheetView commits through ChartHelper, one on a drawing
     * layer through SheetFormulaUtil, and any other through its shape mediator.
     */
    private void endDrag(int x,int y){
         if(activeIndex <0) return;
         if((hasRanges)&&(chart!=null)&&((ranges[activeIndex].getStartRow()!= origLeft)||
                 (ranges[activeIndex].getStartColumn()!= origTop)||
                 (ranges[activeIndex].getEndRow()!= origRight)||
                 (ranges[activeIndex].getEndColumn()!= origBottom))){
              if(chartMode) {
                  ChartRangeEdit edit=new ChartRangeEdit(shapeObject,chart, ranges, editor.getEditTarget().getIndex());
                  if(chart.getParent() instanceof SheetView){
                      ChartHelper.commitChartEdit(chart.getSurface(),chart.getOwnerObject(), edit,"更改图表数据");
                      }else if(chart.isDrawingLayer()){
                          SheetFormulaUtil.applyToSheet(edit, editor.getSheet(),"更改图表数据");
                          }else{
                      chart.getSurface().getShapeMediator().fireUndoableEditUpdate(edit,"更改图表数据");}
                  }
              else {
                  ChartRangeEdit edit=new ChartRangeEdit(shapeObject,chart,ranges[activeIndex],activeIndex);
                  if(chart.getParent() instanceof SheetView){
                      ChartHelper.commitChartEdit(chart.getSurface(),chart.getOwnerObject(), edit,"更改系列数据");
                      }else if(chart.isDrawingLayer()){
                          SheetFormulaUtil.applyToSheet(edit, editor.getSheet(),"更改系列数据");
                          }else{ 
                      chart.getSurface().getShapeMediator().fireUndoableEditUpdate(edit,"更改系列数据");}}
              }
        // Drag state is reset, but activeIndex and handleType stay. A synthetic MOUSE_MOVED at the
        // release point lets the editor refresh hover state and cursor.
        dragging=false;
        spansAllCols=false;
        spansAllRows=false;
        editor.setSelectionIndex(-1);
        MouseEvent mEvt=new MouseEvent(editor,MouseEvent.MOUSE_MOVED,System.currentTimeMillis(),0,x,y,0,false);
        editor.dispatchEvent(mEvt);
        }
    
    private void resetCursor(){
        updateHandleCursor();
        }
    
    /**
     * Resolves the cell under the pointer and forwards it to resizeRange for corners or dragRange
     * for edges, then makes it the editor's active cell. With bit 8 or bit 4 of getZoomLevel()
     * set, moving out of a frozen pane switches to the scrolling pane and may snap to the first
     * visible line. Editor flags 64 and 128 mark that switch so it happens once.
     */
    private void continueDrag(int x,int y){
         if((activeIndex<0)||(activeIndex>=ranges.length)) return;
         dragging=true;
         int zoomLevel = editor.getZoomLevel();
         int region=hitCell;
         int row=-1;
         int column=-1;
         if((zoomLevel & 8) != 0){
             int firstVisCol = this.editor.getViewState().getSplitColumn();
             int totalFrozenWidth=editor.getSplitX();
             if(FillModel.isFrozenColumnRegion(hitCell)){
                 if(x>= totalFrozenWidth){
                     region=FillModel.toScrollColumnRegion(hitCell);
                     if((editor.getFlags()&0x40)==0){
                         editor.setFlags(64);
                         if(editor.getRowPadding(region)!=firstVisCol) column=firstVisCol;
                         }
                     }else if(((editor.getFlags() & 0x40) != 0)&&(editor.getRowPadding(1)!=firstVisCol)){
                         region=FillModel.toScrollColumnRegion(hitCell);
                         column=editor.findRowIndexAt(region,x, true);
                         if(column<firstVisCol) column=firstVisCol;
                         }
                 }
             else if((x<totalFrozenWidth)&&(editor.getRowPadding(hitCell)!=firstVisCol)){
                 column=editor.findRowIndexAt(hitCell,x, true);
                 if(column<firstVisCol) column=firstVisCol;
                 }
             }

         if((zoomLevel & 4) != 0){
             int firstVisRow = this.editor.getViewState().getSplitRow();
             int totalFrozenHeight = this.editor.getSplitY();
             if(FillModel.isFrozenRowRegion(hitCell)){
                 if(y>= totalFrozenHeight){
                     region=FillModel.toScrollRowRegion(hitCell);
                     if((editor.getFlags()&0x80)==0){
                         editor.setFlags(128);
                         if(editor.getPaneStartRow(region)!=firstVisRow) row=firstVisRow;
                         }
                     }else if(((editor.getFlags()&0x80)!=0)&&(editor.getPaneStartRow(2)!=firstVisRow)){
                         region=FillModel.toScrollRowRegion(hitCell);
                         row=editor.locateCell(region,y, true);
                         if(row<firstVisRow) row=firstVisRow;
                         }
                 }
             else if((y<totalFrozenHeight)&&(editor.getPaneStartRow(hitCell)!=firstVisRow)){
                 row=editor.locateCell(hitCell,y, true);
                 if(row<firstVisRow) row=firstVisRow;
                 }
             }
         // Coordinates not set by the frozen-pane logic come from the current region.
         if(row<0) row=this.editor.locateCell(region, y, true);
         if(column<0) column=this.editor.findRowIndexAt(region,x,true);

         if((handleType>0)&&(handleType < 5)){
             resizeRange(x,y, region, row, column);
             }
         else if(handleType>=5){
             dragRange(region, row, column);
             }
         editor.setActiveCell(region, row, column);
         }
    
    /**
     * Moves the active range by the pointer offset from the grab cell while keeping its size.
     * Example: bounds 5..8, grab 6, pointer 10 give 9..12. Lines spanning a full extent stay fixed
     * on that axis. A selected shape first requires leaving the current cell, and a refusal ends
     * the drag.
     */
    private void dragRange(int region,int row,int column){
           boolean hasShape=(chart!=null)&&(chart.getFillMode()>=0);
           if(editor.getEditTarget().isShapeSelected()&&!editor.isEmbedded()&&!hasShape){
                 if(!editor.canLeaveCell(editor.getColumnStart(), editor.getColumnCount(),
                         new MouseEvent(editor, 0, 0L, 2, 1, 1, 2, false))) {
                        dragging=false;
                        spansAllCols=false;
                        spansAllRows=false;
                        editor.setSelectionIndex(-1);
                        return;
                        }
                 editor.commitEdit();
           }       
           int newLeft=origLeft+row-grabRow;
           int newTop=origTop+column-grabCol;
           int newRight=origRight+row-grabRow;
           int newBottom=origBottom+column-grabCol;
           selectionInfos[0].startRow=ranges[activeIndex].getStartRow();
           selectionInfos[0].startColumn=ranges[activeIndex].getStartColumn();
           selectionInfos[0].endRow=ranges[activeIndex].getEndRow();
           selectionInfos[0].endColumn=ranges[activeIndex].getEndColumn();
           if(spansAllCols){
               newLeft=origLeft;
               newRight=origRight;
               }
           if(spansAllRows){
              newTop= origTop;
              newBottom=origBottom;
              }
           // Clamping keeps the size: bounds 5..8 moved to -2..1 become 0..3, and moved past
           // 1048575 they stop with their end on 1048575.
           if(newLeft<0){
               newLeft=0;
               newRight=origRight-origLeft;
               }
           if(newRight>1048575){
               newLeft=origLeft+1048575-origRight;
               newRight=1048575;
               }
            if(newTop<0){
                newTop=0;
                newBottom=origBottom-origTop;
                }
            if(newBottom>16383){
                newTop=origTop+16383-origBottom;
                newBottom=16383;
                }
            int RNB=-1;
            int indexA = -1, indexB = -1;
            // For chart ranges, computeHandleMask decides which sides may change. With no side
            // allowed the step is ignored; otherwise sides not allowed keep their current values.
            if((hasRanges)&&(chart!=null)){
                chartMode=chart.isWholeChart();
                boolean plotOriginDocEnd = chart.isByColumn();
                indexA = getIndexA(plotOriginDocEnd);
                indexB = getIndexB(plotOriginDocEnd);
                RNB = computeHandleMask(newLeft,newTop,newRight, newBottom, indexA, indexB,plotOriginDocEnd, chart.getOriginX() == 8);
                boolean canChangeColumnA=((RNB&0x4)!=0);
                boolean canChangeColumnB=((RNB&0x8)!=0);
                boolean canChangeRowA=((RNB&0x1)!=0);
                boolean canChangeRowB=((RNB&0x2)!=0);
                if(!canChangeRowA&&!canChangeColumnA
                        &&!canChangeRowB&&!canChangeColumnB) return;
                if(!canChangeRowA)newTop=ranges[activeIndex].getStartColumn();
                if(!canChangeRowB)newBottom=ranges[activeIndex].getEndColumn();
                if(!canChangeColumnA)newLeft=ranges[activeIndex].getStartRow();
                if(!canChangeColumnB)newRight=ranges[activeIndex].getEndRow();
            }
            // Pixel bounds are computed from the start cell to the end cell. Full lines use the
            // editor's cell spacing for the fixed axis.
            Rectangle oldRect=new Rectangle(rangeBounds[activeIndex]);
            boolean mergeFlag=false;
            Rectangle dirtyRect=editor.computeCellRect(0,newLeft,newTop,false);
            rangeBounds[activeIndex].x=dirtyRect.x;
            rangeBounds[activeIndex].y=dirtyRect.y;
            dirtyRect.x=0; dirtyRect.y=0; dirtyRect.height=0; dirtyRect.width=0;   
            if(spansAllCols){
                dirtyRect=editor.fillCellRect(dirtyRect, 0, 0, newBottom,false);
                rangeBounds[activeIndex].width=dirtyRect.x+dirtyRect.width-rangeBounds[activeIndex].x;
                rangeBounds[activeIndex].height=editor.getCellSpacing(1);
            }else
                if(spansAllRows){
                    dirtyRect=editor.fillCellRect(dirtyRect, 0, newRight, 0, false);
                    rangeBounds[activeIndex].width=editor.getCellSpacing(0);
                    rangeBounds[activeIndex].height=dirtyRect.y+dirtyRect.height-rangeBounds[activeIndex].y;
                    }else
                    {
                    dirtyRect=editor.fillCellRect(dirtyRect, 0, newRight, newBottom,false);
                    rangeBounds[activeIndex].width=dirtyRect.x+dirtyRect.width-rangeBounds[activeIndex].x;
                    rangeBounds[activeIndex].height=dirtyRect.y+dirtyRect.height-rangeBounds[activeIndex].y;
                    // a dragged single cell snaps to the merged range it lands on
                    if((mergeRanges!=null)&&(mergeRanges.size()!=0)&&
                            (origLeft==origRight)&&(origTop==origBottom)){
                        // A single dragged cell landing in a merged range snaps to the merge's
                        // first cell, with an outline covering the whole merge.
                        for(int n=mergeRanges.size()-1; n>=0; n--){
                            CellRange merge=(CellRange)mergeRanges.get(n);
                            if(merge.contains(newLeft,newTop)){
                                int pLeft=merge.getStartRow();
                                int pTop=merge.getStartColumn();
                                dirtyRect.x=0; dirtyRect.y=0; dirtyRect.height=0; dirtyRect.width=0;
                                Rectangle startCell= editor.fillCellRect(dirtyRect,0, pLeft, pTop,false);
                                rangeBounds[activeIndex].x=startCell.x;
                                rangeBounds[activeIndex].y=startCell.y;
                                startCell.x=0; startCell.y=0; startCell.height=0; startCell.width=0;
                                Rectangle endCell=editor.fillCellRect(startCell, 0, merge.getEndRow(), merge.getEndColumn(),false);
                                rangeBounds[activeIndex].width=endCell.x+endCell.width-rangeBounds[activeIndex].x;
                                rangeBounds[activeIndex].height=endCell.y+endCell.height-rangeBounds[activeIndex].y;
                                ranges[activeIndex].setBounds(pLeft,pTop,pLeft,pTop);
                                selectionInfos[0].startRow=pLeft;
                                selectionInfos[0].startColumn=pTop;
                                selectionInfos[0].endRow=pLeft;
                                selectionInfos[0].endColumn=pTop;
                                mergeFlag=true;
                                break;
                                }}}}
                // No event is fired when the outline did not change.
                if(oldRect.equals(rangeBounds[activeIndex])) return;

                int duplicate=0;
                for(int i=0; i<activeIndex; i++){
                    if(oldRect.equals(rangeBounds[i])){
                        duplicate++;
                        }}
                // The repaint area grows with every linked range that follows. When range 0 moves
                // and bit 0x100 is set, range indexA takes its second-coordinate bounds; with
                // 0x80, range indexB takes its first-coordinate bounds. When indexA or indexB
                // moves with 0x40, range 0 follows likewise.
                Rectangle dirty=oldRect.union(rangeBounds[activeIndex]);
                if(!mergeFlag){
                    ranges[activeIndex].setBounds(newLeft,newTop,newRight,newBottom);
                    selectionInfos[0].startRow=newLeft;
                    selectionInfos[0].startColumn=newTop;
                    selectionInfos[0].endRow=newRight;
                    selectionInfos[0].endColumn=newBottom;
                    if(hasRanges){
                        if(activeIndex==0){
                           if(((RNB&0x100)!=0)&&(indexA>0)){
                               ranges[indexA].setStartColumn(newTop);
                               ranges[indexA].setEndColumn(newBottom);
                               rangeBounds[indexA].x=rangeBounds[activeIndex].x;
                               rangeBounds[indexA].width=rangeBounds[activeIndex].width;
                               dirty=dirty.union(rangeBounds[indexA]);
                               }
                             if(((RNB&0x80)!=0)&&(indexB>0)){
                                ranges[indexB].setStartRow(newLeft);
                                ranges[indexB].setEndRow(newRight);
                                rangeBounds[indexB].y=rangeBounds[activeIndex].y;
                                rangeBounds[indexB].height=rangeBounds[activeIndex].height;
                                dirty=dirty.union(rangeBounds[indexB]);
                                }
                             }
                        if((activeIndex==indexA)&&((RNB&0x40)!=0)){
                            ranges[0].setStartColumn(newTop);
                            ranges[0].setEndColumn(newBottom);
                            rangeBounds[0].x=rangeBounds[activeIndex].x;
                            rangeBounds[0].width=rangeBounds[activeIndex].width;
                            dirty=dirty.union(rangeBounds[0]);
                            }
                         if((activeIndex==indexB)&&((RNB&0x40)!=0)){
                            ranges[0].setStartRow(newLeft);
                            ranges[0].setEndRow(newRight);
                            rangeBounds[0].y=rangeBounds[activeIndex].y;
                            rangeBounds[0].height=rangeBounds[activeIndex].height;
                            dirty=dirty.union(rangeBounds[0]);
                            }
                        }}
        // Repaints old and new outlines in one request, then fires with the active range's text
        // position from extraInfo when present, else 0 and 0.
        editor.paintResizeHandles(0,dirty.x-OUTLINE_MARGIN/2,dirty.y-OUTLINE_MARGIN/2,dirty.width+OUTLINE_MARGIN,dirty.height+OUTLINE_MARGIN, (byte) 0);
         String formulaText=getFormulaText();
         if(formulaText==null) formulaText=buildRangeText();
         if((extraInfo!=null) && (extraInfo.size() > 0)&&(activeIndex<extraInfo.size())){
             int[] position=(int[])extraInfo.get(activeIndex);
             fireSelectionChanged(new RangeEvent(this, formulaText, position[1],position[2]));
             }
         else fireSelectionChanged(new RangeEvent(this, formulaText,0,0));
            }

    /**
     * Returns the 3x3 grid cell (0..8, row-major from top-left) of the point relative to the rectangle.
     */
    private static int getRegionIndex(int x1,int y1,Rectangle r){
        // Points on the outline's edges count as inside. Example: r=(100,50,64,20) and point
        // (170,60) give column region 2 and row region 1, so 5.
        int colRegion;
        if((x1 < r.x)) colRegion=0;
        else if(x1<=r.x+r.width) colRegion=1;
        else colRegion=2;
        int rowRegion;
        if(y1 < r.y) rowRegion=0;
        else if(y1 <= r.y+r.height) rowRegion=1;
        else rowRegion=2;
        return rowRegion*3+colRegion;
        }
    
    /**
     * Resizes the active range by its corner handle. If the pointer crosses to the opposite side,
     * the handle flips, and the side that was moving becomes fixed at the old opposite bound.
     * Example: dragging corner 1 of 5..8 by 2..4 into region 8 fixes newLeft 8 and newTop 4 and
     * continues as corner 3.
     */
    private void resizeRange(int x,int y,int region,int row,int column){
        boolean hasShape=(chart!=null)&&(chart.getFillMode()>=0);
        if(editor.getEditTarget().isShapeSelected()&&!editor.isEmbedded()&&(!hasShape)){
              editor.canLeaveCell(editor.getColumnStart(), editor.getColumnCount(),
                      new MouseEvent(editor, 0, 0L, 2, 1, 1, 2, false));
              editor.commitEdit();
        }        

        // Selection 0 must exist because its bounds are updated below and read by the text
        // builders.
        if((selectionInfos==null)||(selectionInfos.length==0)){
            selectionInfos=new CellRange[1];
            selectionInfos[0]= new CellRange();
            }
        selectionInfos[0].startRow=ranges[activeIndex].getStartRow();
        selectionInfos[0].startColumn=ranges[activeIndex].getStartColumn();
        selectionInfos[0].endRow=ranges[activeIndex].getEndRow();
        selectionInfos[0].endColumn=ranges[activeIndex].getEndColumn();
        // -1 and -2 stand for positions before the first and after the last cell
        if(row==-1) row=0;
        else if(row==-2) row=1048575;
        if(column==-1) column=0;
        else if(column==-2) column=16383;
        // The pointer is compared with rangeBounds in pane coordinates, the same space hitTest
        // uses.
        Point point=SheetUtil.toPanePoint(editor, x,y);
        x=point.x;
        y=point.y;
        int area=getRegionIndex(x,y,rangeBounds[activeIndex]);
        int newLeft=ranges[activeIndex].getStartRow();
        int newRight=ranges[activeIndex].getEndRow();
        int newTop=ranges[activeIndex].getStartColumn();
        int newBottom=ranges[activeIndex].getEndColumn();
       
        switch (handleType) {
                case 1: //"NW"
                    switch (area){
                        case 2: //"NE"
                        case 5: //"E"
                            newTop=ranges[activeIndex].getEndColumn();
                            handleType=2;
                            break;
                        case 6: //"SW"
                        case 7: //"S"
                            newLeft=ranges[activeIndex].getEndRow();
                            handleType=4;
                            break;
                        case 8: //"SE"
                            newTop=ranges[activeIndex].getEndColumn();
                            newLeft=ranges[activeIndex].getEndRow();
                            handleType=3;
                            break;
                        default:
                            break;
                        }
                    break;
                case 2: //"NE"
                    switch (area){
                        case 0: //"NW"
                        case 3: //"W"
                            newBottom=ranges[activeIndex].getStartColumn();
                            handleType=1;
                            break;
                        case 6: //"SW"
                            newBottom=ranges[activeIndex].getStartColumn();
                            newLeft=ranges[activeIndex].getEndRow();
                            handleType=4;
                            break;
                        case 7: //"S"
                        case 8: //"SE"
                            newLeft=ranges[activeIndex].getEndRow();
                            handleType=3;
                            break;
                        default:
                            break;
                        }
                    break;
                case 3: //"SE"
                    switch (area){
                        case 0: //"NW"
                            newRight=ranges[activeIndex].getStartRow();
                            newBottom=ranges[activeIndex].getStartColumn();
                            handleType=1;
                            break;
                        case 1: //"N"
                        case 2: //"NE"
                            newRight=ranges[activeIndex].getStartRow();
                            handleType=2;
                            break;
                        case 3: //"W"
                        case 6: //"SW"
                            newBottom=ranges[activeIndex].getStartColumn();
                            handleType=4;
                            break;
                        default:
                            break;
                        }
                    break;
                case 4: //"SW"
                    switch (area){
                        case 0: //"NW"
                        case 1: //"N"
                            newRight=ranges[activeIndex].getStartRow();
                            handleType=1;
                            break;
                        case 2: //"NE"
                            newTop=ranges[activeIndex].getEndColumn();
                            newRight=ranges[activeIndex].getStartRow();
                            handleType=2;
                            break;
                        case 5: //"E"
                        case 8: //"SE"
                            newTop=ranges[activeIndex].getEndColumn();
                            handleType=3;
                            break;
                        default:
                            break;
                        }
                    break;
                default:
                    break;
                }
            // A moving edge snaps to the nearer cell boundary: for a top-side handle, a pointer
            // below the cell's middle moves the edge one line further. Example: a 20-pixel line at
            // y 100..120 with pointer y 112 takes the next line. Edges are clamped so start never
            // passes end.
            int cellX=editor.computeColumnScreenX(region,column,false);
            int cellY=editor.computeRowScreenY(region,row,false);
            int cellWidth=editor.getRowPixels(column);
            int cellHeight=editor.getRowHeightPixels(row);
            if(handleType==1 || handleType==2){
                if(y>cellY+cellHeight/2) row++;
                row=row>newRight ? newRight : row;
                newLeft=row;
                }
            if(handleType==3||handleType==4){
                if(y<= cellY+cellHeight/2) row--;
                newRight=row<newLeft ? newLeft : row;
                }
            if ((handleType==1) || (handleType==4)){
                if(x>cellX+cellWidth/2) column++;
                column=column>newBottom ? newBottom : column;
                newTop=column;
                }
            if((handleType==2) || (handleType==3)){
                if(x<=cellX+cellWidth/2) column--;
                newBottom=column<newTop ? newTop : column;
                }

        int RNB=-1;
        int indexA = -1, indexB = -1;
        // The same chart side rules as in dragRange. The step is dropped when the range would not
        // change.
        if((hasRanges)&&(chart!=null)){
            chartMode=chart.isWholeChart();
            boolean plotOriginDocEnd = chart.isByColumn();
            indexA = getIndexA(plotOriginDocEnd);
            indexB = getIndexB(plotOriginDocEnd);
            RNB=computeHandleMask(newLeft,newTop,newRight,newBottom,indexA,indexB,plotOriginDocEnd, chart.getOriginX() == 8);
            boolean canChangeColumnA=((RNB&0x4)!=0);
            boolean canChangeColumnB=((RNB&0x8)!=0);
            boolean canChangeRowA=((RNB&0x1)!=0);
            boolean canChangeRowB=((RNB&0x2)!=0);
            if(!canChangeRowA&&!canChangeColumnA
                        &&!canChangeRowB&&!canChangeColumnB) return;
            if(!canChangeRowA) newTop=ranges[activeIndex].getStartColumn();
            if(!canChangeRowB) newBottom=ranges[activeIndex].getEndColumn();
            if(!canChangeColumnA) newLeft=ranges[activeIndex].getStartRow();
            if(!canChangeColumnB) newRight=ranges[activeIndex].getEndRow();
            }
        if(ranges[activeIndex].isSameRange(newLeft,newTop,newRight,newBottom)) return;
        Rectangle oldRect=new Rectangle(rangeBounds[activeIndex]);
        // The range is updated in place; the outline comes from screen positions in pane 0 and
        // summed line sizes.
        ranges[activeIndex].setBounds(newLeft,newTop,newRight,newBottom);
        rangeBounds[activeIndex].x=editor.computeColumnScreenX(0,newTop,false);
        rangeBounds[activeIndex].y=editor.computeRowScreenY(0,newLeft,false);
        rangeBounds[activeIndex].width=editor.sumRowHeights(newTop,newBottom);
        rangeBounds[activeIndex].height=editor.computeWidthRange(newLeft,newRight);
        Rectangle dirty=oldRect.union(rangeBounds[activeIndex]);
        // Linked ranges follow under the same 0x100, 0x80 and 0x40 rules as in dragRange.
        if(hasRanges){
            if(activeIndex==0){
                if(((RNB&0x100)!=0)&&(indexA>0)){
                   ranges[indexA].setStartColumn(newTop);
                   ranges[indexA].setEndColumn(newBottom);
                   rangeBounds[indexA].x=rangeBounds[activeIndex].x;
                   rangeBounds[indexA].width=rangeBounds[activeIndex].width;
                   dirty=dirty.union(rangeBounds[indexA]);
                   }
                 if(((RNB&0x80)!=0)&&(indexB>0)){
                   ranges[indexB].setStartRow(newLeft);
                   ranges[indexB].setEndRow(newRight);
                   rangeBounds[indexB].y=rangeBounds[activeIndex].y;
                   rangeBounds[indexB].height=rangeBounds[activeIndex].height;
                   dirty=dirty.union(rangeBounds[indexB]);
                  }}
            if((activeIndex==indexA)&&((RNB&0x40)!=0)){
                ranges[0].setStartColumn(newTop);
                ranges[0].setEndColumn(newBottom);
                rangeBounds[0].x=rangeBounds[activeIndex].x;
                rangeBounds[0].width=rangeBounds[activeIndex].width;
                dirty=dirty.union(rangeBounds[0]);
                }
            if((activeIndex==indexB)&&((RNB&0x40)!=0)){
                ranges[0].setStartRow(newLeft);
                ranges[0].setEndRow(newRight);
                rangeBounds[0].y=rangeBounds[activeIndex].y;
                rangeBounds[0].height=rangeBounds[activeIndex].height;
                dirty=dirty.union(rangeBounds[0]);
                }}
        editor.paintResizeHandles(0,dirty.x-OUTLINE_MARGIN/2,dirty.y-OUTLINE_MARGIN/2,dirty.width+OUTLINE_MARGIN,dirty.height+OUTLINE_MARGIN, (byte) 0);
        // Selection 0 mirrors the new bounds so the reference text fired below describes the
        // resized range.
        selectionInfos[0].startRow=newLeft;
        selectionInfos[0].startColumn=newTop;
        selectionInfos[0].endRow=newRight;
        selectionInfos[0].endColumn=newBottom;
        String formulaText=getFormulaText();
        if(formulaText==null) formulaText=buildRangeText();
        if((extraInfo!=null)&&(extraInfo.size()>0)&& (activeIndex<extraInfo.size())){
            int[] position=(int[])extraInfo.get(activeIndex);
            if(position!=null) fireSelectionChanged(new RangeEvent(this, formulaText, position[1],position[2]));
            }
        else fireSelectionChanged(new RangeEvent(this, formulaText,0,0));
            }
    
    /**
     * Index 2 when byColumn, else 1; -1 when that slot is null. ranges must have at least three
     * entries.
     */
    private int getIndexA(boolean byColumn){
        int i = -1;
        i = byColumn ? 2 : 1;
        if(this.ranges[i] == null) return -1;
        else return i;
    }
    
    /**
     * The counterpart of getIndexA: index 1 when byColumn, else 2; -1 when that slot is null.
     */
    private int getIndexB(boolean byColumn){
        int i = -1;
        i = byColumn ? 1 : 2;
        if(this.ranges[i] == null) return -1;
        else return i;
    }
    
    /**
     * Bits 1/2: start/end column may change, 4/8: start/end row may change,
     * 0x40/0x80/0x100: linked ranges follow.
     */
    private int computeHandleMask(int newLeft,int newTop,int newRight,int newBottom,int indexA,int indexB,boolean plotOriginDocEnd,boolean isOfficeChart){
        // As read by the callers, 0x1 allows newTop to change, 0x2 newBottom, 0x4 newLeft and 0x8
        // newRight. A range that is not 0, indexA, indexB (or 3 in the first case) gets no side
        // bits, so the drag step is ignored.
        int RNB=0x20|(plotOriginDocEnd ? 16 : 0);
        // Edge drags allow all four sides. A single cell whose first coordinate is unchanged but
        // whose second changes gets 0x43; one whose first coordinate changes gets 0x4c. A
        // multi-cell range one line thick on one axis may only stretch along the other.
        if((!chartMode)&&(isOfficeChart)&&(activeIndex==3)){
            if(handleType>=5) RNB|=0x4f;
            else if(ranges[activeIndex].getStartColumn()==ranges[activeIndex].getEndColumn()&&ranges[activeIndex].getStartRow()==ranges[activeIndex].getEndRow()){
                if(newLeft==ranges[activeIndex].getStartRow()&&newRight==ranges[activeIndex].getEndRow()){
                    if(newTop!=ranges[activeIndex].getStartColumn()||newBottom!=ranges[activeIndex].getEndColumn()) RNB|=0x43;
                    }
                else RNB|=0x4c;
                }
            else{
                if(ranges[activeIndex].getStartColumn()==ranges[activeIndex].getEndColumn()) RNB|=0xc;
                if(ranges[activeIndex].getStartRow()==ranges[activeIndex].getEndRow()) RNB|=3;
                }
            }
        else if(activeIndex==0){
            // In chartMode range 0 starts with every side and all followers (0x1cf). The top and
            // bottom are then locked when newTop would fall at or before the end of range indexB,
            // and the left and right when newLeft would fall at or before the end of range indexA.
            // Example: indexB ending at 3 and newTop 2 lock them.
            if(chartMode){
                RNB|=0x1cf;
                if((indexB>0)&&(newTop<ranges[indexB].getEndColumn()+1)) RNB&=~3;
                if((indexA>0)&&(newLeft<ranges[indexA].getEndRow()+1)) RNB&=~0xc;
                }
            else if(handleType>=5) RNB|=0x4f;
            else if(ranges[activeIndex].getStartColumn()==ranges[activeIndex].getEndColumn()&&ranges[activeIndex].getStartRow()==ranges[activeIndex].getEndRow()){
                if(newLeft==ranges[activeIndex].getStartRow()&&newRight==ranges[activeIndex].getEndRow()){
                    if(newTop!=ranges[activeIndex].getStartColumn()||newBottom!=ranges[activeIndex].getEndColumn()) RNB|=0x43;
                    }
                else RNB|=0x4c;
                }
            else{
                if(ranges[activeIndex].getStartColumn()==ranges[activeIndex].getEndColumn()) RNB|=0x4c;
                if(ranges[activeIndex].getStartRow()==ranges[activeIndex].getEndRow()) RNB|=0x43;
                }
            }
        else if(activeIndex==indexB){
            // In chartMode, indexB's left and right may change only without indexA or when newLeft
            // lies past indexA's end. Outside chartMode, index 2 and edge drags get all sides.
            if(chartMode){
                RNB|=0xc0;
                if((indexA<0)||((indexA>0)&&(newLeft>=ranges[indexA].getEndRow()+1))) RNB|=0xc;
                }
            else{
                RNB|=0x80;
                if(handleType>=5) RNB|=0xf;
                else if(activeIndex==2) RNB|=0xf;
                else if(ranges[activeIndex].getStartColumn()==ranges[activeIndex].getEndColumn()&&ranges[activeIndex].getStartRow()==ranges[activeIndex].getEndRow()){
                    if(newLeft==ranges[activeIndex].getStartRow()&&newRight==ranges[activeIndex].getEndRow()){
                        if(newTop!=ranges[activeIndex].getStartColumn()||newBottom!=ranges[activeIndex].getEndColumn()) RNB|=3;
                        }
                    else RNB|=0xc;
                    }
                else{
                    if(ranges[activeIndex].getStartRow()==ranges[activeIndex].getEndRow()) RNB|=3;
                    if(ranges[activeIndex].getStartColumn()==ranges[activeIndex].getEndColumn()) RNB|=0xc;
                    }
                }
            }
        else if(activeIndex==indexA){
            // Mirror of the indexB case with the axes swapped: top and bottom may change only
            // without indexB or past its end.
            if(chartMode){
                RNB|=0x140;
                if((indexB<0)||((indexB>0)&&(newTop>=ranges[indexB].getEndColumn()+1))) RNB|=3;
                }
            else{
                RNB|=0x100;
                if(handleType>=5) RNB|=0xf;
                else if(activeIndex==2) RNB|=0xf;
                else if(ranges[activeIndex].getStartColumn()==ranges[activeIndex].getEndColumn()&&ranges[activeIndex].getStartRow()==ranges[activeIndex].getEndRow()){
                    if(newLeft==ranges[activeIndex].getStartRow()&&newRight==ranges[activeIndex].getEndRow()){
                        if(newTop!=ranges[activeIndex].getStartColumn()||newBottom!=ranges[activeIndex].getEndColumn()) RNB|=3;
                        }
                    else RNB|=0xc;
                    }
                else{
                    if(ranges[activeIndex].getStartRow()==ranges[activeIndex].getEndRow()) RNB|=3;
                    if(ranges[activeIndex].getStartColumn()==ranges[activeIndex].getEndColumn()) RNB|=0xc;
                    }
                }
            }
        return RNB;
        }
    
    /**
     * Appends the first cell as anchor and stretches to the second, firing one event from each
     * step.
     */
    public void selectRange(int x,int y,int x1,int y1){
        selectCell(x,y);
        extendSelection(x1,y1);
        }

    
    /**
     * Appends a selection without firing an event or syncing the sheet span. The anchor is the
     * first corner as given, before any merge expansion. With expandMergeRanges, only merged
     * ranges in the area (from SheetUtil) are used, and grown into until stable. A selection
     * inside one merge keeps the merge's full bounds.
     */
    public void addRange(int x,int y,int x1,int y1,boolean expandMergeRanges){
        if(selectionRects ==null) this.selectionRects=new Rectangle[0];
        int i=selectionRects.length;
        this.anchorCol=x;
        this.anchorRow=y;
        int minRow=Math.min(x,x1);
        int maxRow=Math.max(x,x1);
        int minCol=Math.min(y,y1);
        int maxCol=Math.max(y,y1);
        if (expandMergeRanges) {
            CellRange[] mergeRangeArray = SheetUtil.getMergedRanges(editor.getEditTarget(), minRow, minCol, maxRow, maxCol);
            if((mergeRangeArray!=null)&&(mergeRangeArray.length>0)){
                boolean expandFlag=true;
                while(expandFlag){
                   expandFlag=false;
                   for(int n=mergeRangeArray.length-1; n>=0; n--){
                       CellRange mergeRange=mergeRangeArray[n];
                       int mergeX1=mergeRange.getStartRow();
                       int mergeY1=mergeRange.getStartColumn();
                       int mergeX2=mergeRange.getEndRow();
                       int mergeY2=mergeRange.getEndColumn();
                       if(mergeRange.contains(minRow,minCol)&&mergeRange.contains(maxRow,maxCol)){
                            minRow=mergeX1;
                            minCol=mergeY1;
                            maxRow=mergeX2;
                            maxCol=mergeY2;
                            break;
                            }
                        if((minRow<=mergeX2)&&(maxRow>=mergeX1)&&(minCol<=mergeY2)&&(maxCol>=mergeY1)){
                            if(mergeX1<minRow){
                               minRow=mergeX1;
                               expandFlag=true;
                               }
                            if(mergeY1<minCol){
                                minCol=mergeY1;
                                expandFlag=true;
                                }
                            if(mergeX2>maxRow){
                                maxRow=mergeX2;
                                expandFlag=true;
                                }
                            if(mergeY2>maxCol){
                                 maxCol=mergeY2;
                                 expandFlag=true;
                                 }
                            }
                     }}
                }
              }
         Rectangle startCell=editor.computeCellRect(0, minRow, minCol,false);
            int _x=startCell.x;
            int _y=startCell.y;
            Rectangle hangCell=editor.computeCellRect(0, maxRow, maxCol,false);
            int w=hangCell.x+hangCell.width-_x;
            int h=hangCell.y+hangCell.height-_y;
        Rectangle[] oldRects=selectionRects;
        this.selectionRects=new Rectangle[i+1];
        System.arraycopy(oldRects,0,selectionRects,0,i);
        this.selectionRects[i]=new Rectangle(_x,_y,w,h);
        CellRange[] oldInfos=selectionInfos;
        this.selectionInfos=new CellRange[i+1];
        System.arraycopy(oldInfos,0,this.selectionInfos,0,i);
        this.selectionInfos[i]=new CellRange();
        this.selectionInfos[i].startRow=minRow;
        this.selectionInfos[i].startColumn=minCol;
        this.selectionInfos[i].endRow=maxRow;
        this.selectionInfos[i].endColumn=maxCol;
        invalidateRect(_x, _y, w, h, (maxRow-minRow-1)*(maxCol-minCol-1) > 4);// more than 1 cell selected
    }
    
    /**
     * Skipped while the application's busy state is nonzero; otherwise each event repaints the
     * selections and flips the dash phase.
     */
    @Override
    public void actionPerformed(ActionEvent e){
        if((editor!=null)&&(editor.getAppContext().busyState!=0)) return;
        if ((selectionRects!=null) && (selectionRects.length > 0)) {
            repaintSelection();
            }
        }


    /** Recomputes the outlines after the sheet changed and repaints them. */
    public void refresh(){
        // A full editor repaint follows because updateBounds itself requests none.
        updateBounds();
        editor.repaint();
        }

    /**
     * Drops every reference and removes all listeners. Any later call that touches the editor,
     * arrays or listener list would throw, so the object must not be used afterwards.
     */
    @Override
    public void dispose(){
        this.selectionInfos=null;
        this.selectionRects=null;
        this.ranges=null;
        this.rangeBounds=null;
        this.editor=null;
        this.chart=null;
        Object[] listeners=this.listenerList.getListenerList();
        for(int i=listeners.length - 2; i>=0; i-=2){
            if(listeners[i]==RangeListener.class){
                this.listenerList.remove(RangeListener.class, (RangeListener)listeners[i+1]);
                listeners[i+1]=null;
                }}
        this.listenerList=null;
        if(this.extraInfo!=null) this.extraInfo.clear();
        this.extraInfo=null;
        }

    }
