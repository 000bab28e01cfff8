package app.editor.input;

import app.doc.node.ContentNode;
import app.jalsalio.JalsaLioData;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.barcode.ShapeLayoutUtil;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.draw.pattern.PooledFrameBorder;
import app.fields.FieldManager;
import app.style2.TextEditUtil;
import app.index.edit.TocBuilder;
import app.layout.page.ShapeNode;
import app.fields.CharInfo;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.LineItem;
import app.text.layout3.LineSegment;
import app.text.layout3.ParagraphBox;
import app.text.layout3.RulerIndentMarker;
import app.text.layout3.TextRun7;
import app.text.layout3.TextSpan;
import app.text.layout3.Anchor;
import app.view.FrameBlock;
import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontCache;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import text.style.StyledItemUtil;
import text.util.LayoutUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RangeSelection implements SelectionLayer, PropertyChangeListener {
	
    private long[] ranges;
    private int[] intRanges;
    long pendingStart;
    long pendingEnd;
	private Rectangle markRect = new Rectangle(0, 0, 0, 0);
    protected TextEditor view;   
    private Bounds[] selections;
    private Bounds[] prevSelections;
    private int[][] selectionPositions;
    private int selectionMode = -1;
    private Color selectionColor;
    private Color outlineColor;
    private long lastAnchor;
    private long lastFocus;

    private boolean collapsed;
    private byte caretMode = 2;
    private Rectangle tmpRect = new Rectangle();
    private long selectionBase = -1;
    private long limit = Long.MAX_VALUE;
    private boolean visible = true;
    private boolean xorMode = true;
    private boolean trimEnds = true;
    Bounds startPoint = new Bounds();
    Bounds endPoint = new Bounds();
    Bounds tmpStart = new Bounds();
    Bounds tmpEnd = new Bounds();
    private LineItem startItem;
    private LineItem endItem;
    int cursorType = 0;
    private float zoom = 1;
    private boolean vertical;
    private Rectangle dirtyRect = new Rectangle();    
    private boolean locked;
    private boolean followHighlight;
    
    public RangeSelection(TextEditor view) {
        this.view = view;    
        Toolkit.getDefaultToolkit().addPropertyChangeListener("win.item.highlightColor", this);       
    }
    
    @Override
    public void init() {
    	ranges = new long[10];
    	Color color = UIConstants.SELECTED_BACKCOLOR;
        if (color == null) {
            color = Color.black;
        }
        updateSelectionColor(color, true);
    }

    @Override
    public void clear() {
        ranges = null;
        selectionColor = null;
        intRanges = null;
    }
    
    private int findRangeIndex(long[] mark, long position, boolean leftmost) {
        long[] temp = mark;
        boolean low = false;
        boolean high = false;
        boolean flag = false;
        int a = 2 * ((int) temp[0] + 1) - 1;
        int b = 2;
        int c = (a+b) / 2;
        int pos = 0;
        if (temp[0] == 0) {
            pos = 1;
        } else if (temp[0] == 1) {
            if (leftmost) {
                if (position < temp[2])
                    pos = 1;
                else if (position >= temp[3])
                    pos = 3;
                else
                    pos = 2;
            } else {
                if (position <= temp[2])
                    pos = 1;
                else if (position > temp[3])
                    pos = 3;
                else
                    pos = 2;
            }
        } else
        for ( ; a != b + 1; c = (b+a)/2) {
            if (position > temp[c]) {
                low = true;
                b = c;
                pos = c;
            } else if (position < temp[c]) {
                high = true;
                a = c;
            } else {
                if (leftmost)
                    pos = c;
                else
                    pos = c - 1;
                flag = true;
                break;
            }
        }
        if (low && !high && !flag)
            if (leftmost)
                if (position < temp[a])
                    pos = a - 1;
                else
                    pos = a;
            else if (position <= temp[a])
                pos = a - 1;
            else
                pos = a;
        else if (!low && high && !flag) {
            if (leftmost)
                if (position < temp[2])
                    pos = 1;
                else
                    pos = 2;
            else if (position <= temp[2])
                pos = 1;
            else
                pos = 2;
        }
        return pos;
    }

    @Override
    public void updateSelection(final boolean refresh, final long start, final long end, final boolean leftmost, boolean defaultCaret) {
        try {
            int position = -1;
            long temp0 = start;
            long temp1 = end;
            boolean revese = false;

            if (temp1 < temp0) {
                revese = true;
                temp0 = end;
                temp1 = start;
            } 
            
            int l = findRangeIndex(ranges, temp0, true);
            int r = findRangeIndex(ranges, temp1, false);

            adjustSelectionBounds(refresh, revese, temp0, temp1, l, r);

        	if (leftmost) {
        		position = applySelectionRangeExtend(revese, ranges, temp0, temp1, l, r, defaultCaret);
        	} else {
        		DocumentModel rmt = view.getDocument();
        		if(rmt.getCharAt(temp1) == '\n'
        				&& view.getCaret().getMotion() == 0
        				&& BorderResolver.hasEditableCell(rmt, temp0)
        				&& view.getDocProps().viewMode == 1
        				&& !BorderResolver.hasEditableCell(rmt, temp1 - 1)) {

        			ShapeNode shapeNode = TableHelper.findTableContaining(rmt, temp0);
        			int offset = 0;
        			if (shapeNode != null) {
        				TextRun run = rmt.getLeafElement(shapeNode.getShapeIndex());
        				if (run != null && temp1 < run.getEndPosition(rmt))
        					offset = 1;
        			}

        			position = applySelectionRange(revese, ranges, temp0, temp1 + offset, l, r, defaultCaret);
        		} else {
        			position = applySelectionRange(revese, ranges, temp0, temp1, l, r, defaultCaret);
        		}
        	}

            if (position != -1)
                compactRanges(ranges, position);
            removeDuplicateRanges(ranges);
        } catch (Exception ex) {
            for (int i = 2; i < ranges.length; i++)
                ranges[i] = -1;
            ranges[0] = 0;
        }
    }
    
    @Override
    public void setIntRanges(int[] range) {
        if (range == null) {
            if(intRanges != null && intRanges[0] > 0) {
            	for (int i = 0; i < intRanges[0]; i++) {
            		intRanges[2 + i * 2] = -1;
            		intRanges[2 + i * 2 + 1] = -1;
            	}
            	
            	intRanges[0] = 0;
            }
            
        	if (ranges == null || ranges[0] <= 0)
        		return;
        	
        	for (int i = 0; i < ranges[0]; i++) {
        		ranges[2 + i * 2] = -1;
        		ranges[2 + i * 2 + 1] = -1;
        	}
        	
        	ranges[0] = 0;
        } else {
        	if(intRanges == null || intRanges.length != range.length) {
        		intRanges = new int[range.length];
        	}
        	
        	System.arraycopy(range, 0, intRanges, 0, intRanges.length);
        }
    }
    
    @Override
    public void setRanges(long[] range) {
        if (range == null) {
        	if (ranges == null || ranges[0] <= 0)
        		return;
        	
        	for (int i = 0; i < ranges[0]; i++) {
        		ranges[2 + i * 2] = -1;
        		ranges[2 + i * 2 + 1] = -1;
        	}
        	ranges[0] = 0;
        } else {
        	if(ranges == null || ranges.length != range.length) {
        		ranges = new long[range.length];
        	}
        	
        	System.arraycopy(range, 0, ranges, 0, ranges.length);
        }
    }
    
    @Override
    public void setRangesAndRefresh(long[] range) {
        if (range == null) {
            ranges = null;
        } else {
        	if(ranges == null || ranges.length != range.length) {
        		ranges = new long[range.length];
        	}
        	System.arraycopy(range, 0, ranges, 0, ranges.length);
        }
        
        refreshView();
    }

    @Override
    public void removeRange(int position) {
        if (ranges[0] > 0)
            ranges[0]--;
        
        ranges[2 * position] = -1;
        ranges[2 * position + 1] = -1;
        view.getCaret().setMotion((byte) 2);
        view.getCaret().refreshEditor();
        resetAnchors();
        compactRanges(ranges, 2 * position);
        repaintView();
    }

    public void removeRanges(long[] range) {
        if (range == null)
            return;
        
        int j = (int) (ranges[0] + 1) * 2;
        
        for(int i = 0; i < range.length; i+=2){
            for(int k = 2; k < j; k+=2){
                if(ranges[k] == range[i] && ranges[k+1] == range[i+1]){
                    ranges[k] = -1;
                    ranges[k + 1] = -1;
                    ranges[0]--;
                    removeAt(k);
                    break;
                }
            }
        }
        
        view.getCaret().setMotion((byte) 2);
        view.getCaret().refreshEditor();
        resetAnchors();
        
    }
    
    @Override
    public int indexOfRange(long start, long end) {
    	if(start > end) {
    		long temp = end;
    		end = start;
    		start = temp;
    	}
    	
    	if (ranges == null || ranges[0] <= 0) {
    		return -1;
    	}
    	
    	int j = (int) (ranges[0] + 1) * 2;
    	for (int i = 2; i < j; i++) {
    		if(ranges[i] == start && ranges[i + 1] == end) {
    			return i / 2;
    		}
    	}
    	return -1;
    }

    private void removeAt(int position){
        int j = (int) (ranges[0] + 1) * 2;
        
        for(int i = position; i < j; i+=2){
            ranges[i] = ranges[i+2];
            ranges[i+1] = ranges[i+3];
        }
        ranges[j] = -1;
        ranges[j + 1] = -1;
    }

    @Override
    public void clearSelection() {
        clearSelectionMoveCaret(false);
    }

    @Override
    public void clearSelectionMoveCaret(final boolean moveCaret) {
        if(getMode() != -1) {
            SelectionUtil.clearStyle(view);
        }
        
        if (ranges == null || ranges[0] <= 0)
            return;
        int j = (int) (ranges[0] + 1) * 2;
        
        for (int i = 2; i < j; i++)
            ranges[i] = -1;
        ranges[0] = 0;
        CaretState state = view.getCaret();
        state.setMotion((byte) 2);
        state.refreshEditor();
        if (!moveCaret) {
            long temp = state.getCaretStart();
            long end = state.getCaretEnd();
            if (temp != end) {
                temp = Math.max(temp, end);
                long mark = DocumentViewUtils.getEndPosition(view.getDocument(), temp - 1);
            	if (temp >= mark)
            	    temp = mark - 1;
	        }
            state.setCaretStart(temp);
            state.setCaretEnd(temp);
            state.setCaretAnchor(state.getCaretStart());
        }
        resetAnchors();
        refreshView();
    }
    
    @Override
    public void clearSelectionSimple() {
        if(getMode() != -1) {
            SelectionUtil.clearStyle(view);
        }
        
        int j = 0;
        if (ranges == null || ranges[0] <= 0)
            return;
        j = (int) (ranges[0] + 1) * 2;
        
        for (int i = 2; i < j; i++)
            ranges[i] = -1;
        ranges[0] = 0;
        
        CaretState state = view.getCaret();
        state.setMotion((byte) 2);
        state.refreshEditor();
        resetAnchors();
        refreshView();
    }

    @Override
    public int getRangeCount() {
        return ranges != null && ranges.length > 0 ? (int) ranges[0] : 0;
    }

    @Override
    public long[] getRanges() {
        return ranges;
    }

    private long[] growRanges(final int expansion) {
        long[] temp = ranges;
        ranges = new long[temp.length + expansion];

        System.arraycopy(temp, 0, ranges, 0, temp.length);
        return ranges;
    }

    @Override
    public void setSelectionColor(Color selectionColor) {
    	updateSelectionColor(selectionColor, false);
    }
    
    private void updateSelectionColor(Color selectionColor, boolean follow) {
    	Color temp;
		if (selectionColor != null) {
            int red = selectionColor.getRed();
            int green = selectionColor.getGreen();
            int blue = selectionColor.getBlue();
            float grayScale = red * 0.299f + green * 0.587f + blue * 0.114f;
            if (grayScale < 100)
                temp = ColorUtil2.applyTransparency(selectionColor, 64);
            else {
                if (red == green && red == blue)
                    temp = ColorUtil2.applyTransparency(ColorUtil.createGray(128, 128, 128), 50);
                else
                    temp = ColorUtil2.applyTransparency(selectionColor, 60);
            }
        } else
        	temp = ColorUtil2.applyTransparency(Color.black, 64);
		
		this.selectionColor = temp;
		followHighlight = follow;
    }
    
    @Override
    public Color getSelectionColor() {
        return selectionColor;
    }
    
    @Override
    public void setOutlineColor(Color outlineColor) {
    	this.outlineColor = outlineColor;
    }
    
    @Override
    public Color getOutlineColor() {
    	return outlineColor;
    }

    public boolean matchesStartEdge(LayoutNode curItem, LayoutNode current) {
    	DocumentModel rmt = view.getDocument();
        TextSpan controller = (TextSpan) curItem.getParent();
        long curStart = curItem.getRangeStart(rmt);
        long curEnd = curItem.getRangeEnd(rmt);
        long itemStart = current.getRangeStart(rmt);
        long itemEnd = current.getRangeEnd(rmt);
        
        return  (controller.getRangeStart(rmt) == itemStart &&
            controller.getRangeEnd(rmt) == itemEnd - 1) ?
            ((curStart == itemStart) ? true : false) :
                (controller.getRangeStart(rmt) != itemStart &&
                    controller.getRangeEnd(rmt) == itemEnd - 1) ?
                    ((curEnd != itemEnd - 1) ? true : false) : false;
    }

    public boolean matchesEndEdge(LayoutNode curItem, LayoutNode current) {
    	DocumentModel rmt = view.getDocument();
        TextSpan controller = (TextSpan) curItem.getParent();
        long curStart = curItem.getRangeStart(rmt);
        long curEnd = curItem.getRangeEnd(rmt);
        long itemStart = current.getRangeStart(rmt);
        long itemEnd = current.getRangeEnd(rmt);
        
        return  (controller.getRangeStart(rmt) == itemStart &&
            controller.getRangeEnd(rmt) == itemEnd - 1) ?
            ((curEnd == itemEnd - 1) ? true : false) :
                (controller.getRangeStart(rmt) == itemStart &&
                    controller.getRangeEnd(rmt) != itemEnd) ?
                    ((curStart != itemStart) ? true : false) : false;
    }
    
    private Rectangle paintBlockRange(Graphics g, long start, long end, Bounds offset, LayoutNode current, float startX, float startY, float zoom) {
    	int mode = view.getEditorType();
    	if (start == end - 1 && SelectionUtil.isSingleCell(view, start, end)) {
    		if (mode == 0 || mode == 25 || TextEditUtil.getTypeBits(start) == 5764607523034234880L) {
    			if (ranges != null && ranges[0] == 1 && ranges[3] - ranges[2] == 1)
    	    		return null;
    		}
    	}
    	
        Rectangle checkpoint = g.getClipBounds();
        Color saved = g.getColor();
        g.setColor(selectionColor);
        
        int type = current.getNodeType();
        boolean isDrawObj = (start == end - 1) &&
        	(type == 24 || type == 25);
		if(isDrawObj) {
			if (ranges != null && ranges[0] == 1 && ranges[3] - ranges[2] == 1) {
				return null;
			}
			float x = current.getWidth();
			float y = current.getHeight();
			markRect.x = (int) (startX * zoom);
			markRect.y = (int) (startY * zoom);
			markRect.width = (int) (x * zoom);
			markRect.height = (int) (y * zoom);
			g.clipRect(markRect.x, markRect.y, markRect.width, markRect.height);
			if (isXorMode() && selectionColor.getAlpha() <= 0) {
				g.setXORMode(Color.white);
			}
			g.fillRect(markRect.x, markRect.y, markRect.width, markRect.height);
			g.setPaintMode();
			g.setClip(checkpoint);
			g.setColor(saved);
			return markRect;
		}
		
		LayoutNode parent = current.getParent();
        while (parent != null && parent.getNodeType() != 3) {
            parent = parent.getParent();
        }
        if(parent != null && parent.getParent().getNodeType() == 27){
        	return null;
        }
        
        float width = current.getOrigin((byte) 0);
        float height = current.getOrigin((byte) 1);
        float extraHeight = 0;
        float extraWidth = 0;
        if(parent == null)
        parent = current.getParent();
        byte curDir = 2;
        if(parent != null){
        	curDir = (byte)parent.getTextDirection();
        }
        markRect.x = (int) ((width + startX) * zoom);
        markRect.y = (int) ((height + startY) * zoom);
        DocumentModel rmt = view.getDocument();
        long curStart = current.getRangeStart(rmt);
        long curEnd = current.getRangeEnd(rmt);
        long itemStart = parent.getRangeStart(rmt);
        long itemEnd = parent.getRangeEnd(rmt);
        PooledFrameBorder decor = null;
        if(parent.getBorderDecor() instanceof PooledFrameBorder)
        	decor = (PooledFrameBorder)parent.getBorderDecor();

        boolean table = current.getParent() != null && current.getParent().getNodeType() == 41;
        boolean merged = false, extend = false;
        boolean boxed = current.getParent() != null && current.getParent().getNodeType() == 40;
        
		if (table) {
			TextRun run = DocumentViewUtils.findShapeAt(view, curStart, true);
			byte runType = (byte) rmt.getRunInfo().getRunType(run);
			if (TableHelper.hasTableAt(rmt, curStart)) {
				runType = TableHelper.findTableContaining(rmt, curStart)
					.getCellAtOffset(curStart, rmt).getTextStyle().getType();
			}
			
			TextSpan parent1 = (TextSpan) current.getParent();
			LayoutNode newItem = current.getParent().getParent();
			
			if(!parent1.isVertical() && 
				((curDir != 0 && parent1.getFirstChild() == current) || 
				(curDir == 0 && (parent1.getLastChild() == current && runType != 2 || parent1.getFirstChild() == current
				&& runType == 2))) && itemStart == newItem.getRangeStart(rmt)){
				merged = true;
			}
			if(!parent1.isVertical() && 
					((curDir != 0 && parent1.getLastChild() == current) 
					|| (curDir == 0 && (parent1.getFirstChild() == current && runType != 2
					|| parent1.getLastChild() == current && runType == 2))) && itemEnd == newItem.getRangeEnd(rmt)){
				extend = true;
			} 
			if(parent1.isVertical() && itemEnd == newItem.getRangeEnd(rmt)){
				extend = true;
			}
			if(parent1.isVertical() && itemStart == newItem.getRangeStart(rmt)){
				merged = true;
			}
		} else if(current.getParent().getNodeType() == 3) {
			curStart = current.getRangeStart(rmt);
            curEnd = current.getRangeEnd(rmt);
		} else if(current.getParent().getNodeType() == 40) {
			curStart = current.getParent().getRangeStart(rmt);
            curEnd = current.getParent().getRangeEnd(rmt);
		}

        boolean toc = ((TocBuilder) rmt.getHandler(14)).hasEntryInRange(curStart, curEnd - curStart);

        if (curDir != 2 && curDir != 3) {
        	if (curDir == 1) {
	        	if(curEnd == itemEnd || extend) {
	        		extraWidth = parent.getMarginLeft() + (decor != null ? decor.getLeftSize() + decor.fixedTop : 0);
	        		markRect.x = (int)((width + startX - extraWidth) * zoom);
	        	}
	            if(curStart == itemStart || merged)
	            	extraHeight = parent.getMarginRight() + (decor != null ? decor.getRightSize() + decor.fixedBottom : 0);
	            markRect.width = (int)((current.getExtent((byte) 0) + width + startX + extraHeight) * zoom) - (int)((width + startX - extraWidth) * zoom);
	            if (!isTrimEnds()){
	            	if(toc){
	            		markRect.width -= (int) ((current.getMarginLeft() + current.getMarginRight() + extraHeight + extraWidth) * zoom);
	            		markRect.x += (int) ((current.getMarginLeft() + extraWidth) * zoom);
	            	}else{
	            		markRect.width -= (int) ((current.getMarginLeft() + current.getMarginRight()) * zoom);
	            		markRect.x += (int) (current.getMarginLeft() * zoom);
	            	}
	            }
	            
	            if(boxed){
	            	ParagraphBox line = (ParagraphBox)current.getParent();
	            	markRect.x -= line.getMarginLeft() * zoom;
	            	markRect.width += (line.getMarginLeft() + line.getMarginRight()) * zoom;
	            }
	            
	            if(table){
	            	TextSpan parent2 = (TextSpan)current.getParent();
	            	ParagraphBox line = (ParagraphBox)parent2.getParent();
	            	if(parent2.isVertical()){
	            		markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            		markRect.width = (int)((parent2.getExtent((byte) 0) + extraWidth + extraHeight + line.getMarginLeft() + line.getMarginRight()) * zoom);
	            	} else if(parent2.getFirstChild() == current){
	            		markRect.width += (int) ((parent2.getMarginRight() + line.getMarginRight()) * zoom);
	            	} else {
	            		markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            		markRect.width += (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            	}
	            }
        	} else {
        		if(current.getTextDirection() == 2) {
        			if(table){
        				if(merged){
        					extraHeight = parent.getMarginLeft() + (decor != null ? decor.getLeftSize() + decor.fixedTop : 0);
        					markRect.x = (int)((width + startX - extraHeight) * zoom);
        				}
        				if(extend)
        					extraWidth = parent.getMarginRight() + (decor != null ? decor.getRightSize() + decor.fixedBottom : 0);
        			} else{
        				if(curEnd == itemEnd || extend) {
        					extraWidth = parent.getMarginRight() + (decor != null ? decor.getRightSize() + decor.fixedBottom : 0);
        					if(table)
        						markRect.x = (int)((width + startX - extraWidth) * zoom);
        				}
        				if(curStart == itemStart || merged) {
        					extraHeight = parent.getMarginLeft() + (decor != null ? decor.getLeftSize() + decor.fixedTop : 0);
        					if(!table)
        						markRect.x = (int)((width + startX - extraHeight) * zoom);
        				}
        			}
	            } else {
	            	if(curEnd == itemEnd || extend)
	            		extraWidth = parent.getMarginRight() + (decor != null ? decor.getRightSize() + decor.fixedBottom : 0);
		            if(curStart == itemStart || merged) {
		            	extraHeight = parent.getMarginLeft() + (decor != null ? decor.getLeftSize() + decor.fixedTop : 0);
		            	markRect.x = (int)((width + startX - extraHeight) * zoom);
		            }
	            }
	            markRect.width = (int)((current.getExtent((byte) 0) + width + startX + extraWidth) * zoom) - (int)((width + startX - extraHeight) * zoom);
	            if (!isTrimEnds()){
	            	if(toc){
	            		markRect.width -= (int) ((current.getMarginLeft() + current.getMarginRight() + extraHeight + extraWidth) * zoom);
	            		markRect.x += (int) ((current.getMarginLeft() + extraHeight) * zoom);
	            	}else{
	            		markRect.width -= (int) ((current.getMarginLeft() + current.getMarginRight()) * zoom);
	            		markRect.x += (int) (current.getMarginLeft() * zoom);
	            	}
	            }
	            
	            if(boxed){
	            	ParagraphBox line = (ParagraphBox)current.getParent();
	            	markRect.x -= line.getMarginLeft() * zoom;
	            	markRect.width += (line.getMarginLeft() + line.getMarginRight()) * zoom;
	            }
	            
	            if(table){
	            	TextSpan parent2 = (TextSpan)current.getParent();
	            	ParagraphBox line = (ParagraphBox)parent2.getParent();
	            	if(parent2.isVertical()){
	            		markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            		markRect.width = (int)((parent2.getExtent((byte) 0) + extraWidth + extraHeight + line.getMarginLeft() + line.getMarginRight()) * zoom);
	            	} else{
	            		LayoutNode firstRun = current.getFirstChild();
	            		if(current.getTextDirection() != 2
	            				&& (current.getTextDirection() != 3 || firstRun == null || firstRun.getNodeType() != 0
	            				|| ((TextRun7)firstRun).getLayoutFlags() != 1)){
	            			if(parent2.getFirstChild() == current){
	            				markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            				markRect.width += (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            			} else
	            				markRect.width += (int) ((parent2.getMarginRight() + line.getMarginRight()) * zoom);
	            		} else if(parent2.isReversed() && parent2.getFirstChild() != current || !parent2.isReversed() && parent2.getFirstChild() == current){
	            			markRect.width += (int) ((parent2.getMarginRight() + line.getMarginRight()) * zoom);
	            		} else {
	            			markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            			markRect.width += (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            		}
	            	}
	            }
        	}
        } else {
        	if(curEnd == itemEnd || extend)
        		extraWidth = parent.getMarginBottom() + (decor != null ? decor.getBottomSize() + decor.fixedRight : 0);
        	if(curStart == itemStart || merged) {
        		extraHeight = parent.getMarginTop() + (decor != null ? decor.getTopSize() + decor.fixedLeft : 0);
        		markRect.y = (int)((height + startY - extraHeight) * zoom);
        	}
        	markRect.height = (int)((current.getExtent((byte) 1) + height + startY + extraWidth) * zoom) - (int)((height + startY - extraHeight) * zoom);
        	if (!isTrimEnds()){
        		if(toc){
        			markRect.height -= (int) ((current.getMarginBottom() + current.getMarginTop() + extraHeight + extraWidth) * zoom);
        			markRect.y += (int) ((current.getMarginTop() + extraHeight) * zoom);
        		}else{
        			markRect.height -= (int) ((current.getMarginBottom() + current.getMarginTop()) * zoom);
        			markRect.y += (int) (current.getMarginTop() * zoom);
        		}
        	}
        	
        	if(boxed){
        		ParagraphBox line = (ParagraphBox)current.getParent();
        		markRect.y -= (int) (line.getMarginTop() * zoom);
        		markRect.height += (int) ((line.getMarginTop() + line.getMarginBottom()) * zoom);
        	}
        	
        	if(table){
        		TextSpan parent2 = (TextSpan)current.getParent();
        		ParagraphBox line = (ParagraphBox)parent2.getParent();
        		if(parent2.isVertical()){
        			markRect.y -= (int) ((parent2.getMarginTop() + line.getMarginTop()) * zoom);
        			markRect.height = (int)((parent2.getExtent((byte) 1) + extraWidth + extraHeight + line.getMarginTop() + line.getMarginBottom()) * zoom);
        		} else if(parent2.getFirstChild() == current){
        			markRect.y -= (int) ((parent2.getMarginTop() + line.getMarginTop()) * zoom);
        			markRect.height += (int) ((parent2.getMarginTop() + line.getMarginTop()) * zoom);
        		} else {
        			markRect.height += (int) ((parent2.getMarginBottom() + line.getMarginBottom()) * zoom);
        		}
        	}
        }
        
        DocumentModel model = current.getDocument();
        boolean first = true;
        for (LayoutNode child = current.getFirstChild(); child != null; child = child.getNext()) {
        	LayoutNode firstChild = current.getFirstChild();
        	LayoutNode lastChild = current.getLastChild();
        	short firstDir = firstChild.getTextDirection();
        	short lastDir = lastChild.getTextDirection();
            long position = child.getRangeStart(model);
            long position1 = child.getRangeEnd(model);
            if (position < end && position1 > start) {
	            long temp = Math.max(position, start);
	            position1 = Math.min(position1, end);
		            
	            if(!isTrimEnds()) {
	            	char last = rmt.getCharAt(position1 - 1);
	            	if(last >= '\n' && last <= '\u000f')
	            		position1--;
	            }
	            Bounds startPos = current.getCaretBounds(temp, false, DrawObjectFactory.defaultInstance());
	            Bounds endPos = current.getCaretBounds(position1, true, DrawObjectFactory.defaultInstance());
	            if(curDir != 2 && curDir != 3){
	            	if(startPos.y > endPos.y){
	                    Bounds tmp = startPos;
	                    startPos = endPos;
	                    endPos = tmp;
	                }
	            } else if(startPos.x > endPos.x){
	                Bounds tmp = startPos;
	                startPos = endPos;
	                endPos = tmp;
	            }
	            
	            TextRun run = DocumentViewUtils.findShapeAt(view, curStart, true);
	            byte runType = run == null ? (byte) 0 : (byte) view.getDocument().getRunInfo().getRunType(run);
	            
	            if(curDir != 2 && curDir != 3){
	            	if(curDir != 1 && (curDir != 0 || child.getTextDirection() != 2) && runType != 7){
	            		if(table){
	                    	TextSpan parent2 = (TextSpan)current.getParent();
	                		float maxHeight = Math.max(((LineItem)parent2.getFirstChild()).getBorderWidth(), ((LineItem)parent2.getLastChild()).getBorderWidth());
	                    	if(temp == firstChild.getRangeStart(model) && position1 == lastChild.getRangeEnd(model)){
	                            markRect.y = (int) (startY * zoom);
	                            markRect.height = (int) ((parent2.getExtent((byte) 1) - maxHeight) * zoom);
	                        } else if(((temp == firstChild.getRangeStart(model) && firstDir == 3)
	                        		||(position1 == firstChild.getRangeEnd(model) && firstDir == 2))
	                        		&& position1 <= current.getRangeEnd(model) && child.equals(firstChild)){
	                        	markRect.y = (int) ((startPos.y + startY) * zoom);
	                            markRect.height = (int) ((parent2.getExtent((byte) 1) - startPos.y) * zoom);
	                        } else if(temp >= current.getRangeStart(model) && child.equals(lastChild)
	                        		&& (position1 == lastChild.getRangeEnd(model) && lastDir == 3
	                        		|| temp == lastChild.getRangeStart(model) && lastDir == 2)){
	                        	markRect.y = (int) (startY * zoom);
	                            markRect.height = (int) (endPos.y * zoom);
	                        } else {
	                            markRect.y = (int) ((startPos.y + startY) * zoom);
	                            markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	                        }
	                    } else {
			                markRect.y = (int) ((startPos.y + startY) * zoom);
			                markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	                    }
	                } else if(table){
	                	TextSpan parent2 = (TextSpan)current.getParent();
	            		float maxHeight = Math.max(((LineItem)parent2.getFirstChild()).getBorderWidth(), ((LineItem)parent2.getLastChild()).getBorderWidth());
	                	if(temp == firstChild.getRangeStart(model) && position1 == lastChild.getRangeEnd(model)){
	                        markRect.y = (int) (startY * zoom);
	                        markRect.height = (int) ((parent2.getExtent((byte) 1) - maxHeight) * zoom);
	                    } else if(((temp == firstChild.getRangeStart(model) && firstDir == 2)
	                    		||(position1 == firstChild.getRangeEnd(model) && firstDir == 3))
	                    		&& position1 <= current.getRangeEnd(model) && child.equals(firstChild)){
	                    	markRect.y = (int) (startY * zoom);
	                        markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	                    } else if(temp >= current.getRangeStart(model) && child.equals(lastChild)
	                    		&& (position1 == lastChild.getRangeEnd(model) && lastDir == 2
	                    		|| temp == lastChild.getRangeStart(model) && lastDir == 3)){
	                    	markRect.y = (int) ((startPos.y + startY) * zoom);
	                        markRect.height = (int) ((parent2.getExtent((byte) 1) - startPos.y - maxHeight) * zoom);
	                    } else {
	                        markRect.y = (int) ((startPos.y + startY) * zoom);
	                        markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	                    }
	                } else {
	                	markRect.y = (int) ((startPos.y + startY) * zoom);
		                markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	                }
	            } else if(table){
	            	TextSpan parent2 = (TextSpan)current.getParent();
	        		float maxWidth = Math.max(((LineItem)parent2.getFirstChild()).getBorderWidth(), ((LineItem)parent2.getLastChild()).getBorderWidth());
	            	if(temp == firstChild.getRangeStart(model) && position1 == lastChild.getRangeEnd(model)){
	                    markRect.x = (int) (startX * zoom);
	                    markRect.width = (int) ((parent2.getExtent((byte) 0) - maxWidth) * zoom);
	                } else if(((temp == firstChild.getRangeStart(model) && firstDir == 0)
	                		||(position1 == firstChild.getRangeEnd(model) && firstDir == 1))
	                		&& position1 <= current.getRangeEnd(model) && child.equals(firstChild)){
	                	markRect.x = (int) (startX * zoom);
	                    markRect.width = (int) ((endPos.x + startX) * zoom) - markRect.x;
	                } else if(temp >= current.getRangeStart(model) && child.equals(lastChild)
	                		&& (position1 == lastChild.getRangeEnd(model) && lastDir == 0
	                		|| temp == lastChild.getRangeStart(model) && lastDir == 1)){
	                	markRect.x = (int) ((startPos.x + startX) * zoom);
	                    markRect.width = (int) ((parent2.getExtent((byte) 0) - startPos.x - maxWidth) * zoom);
	                } else {
	                    markRect.x = (int) ((startPos.x + startX) * zoom);
	                    markRect.width = (int) ((endPos.x + startX) * zoom) - markRect.x;
	                }
	            } else {
	            	markRect.x = (int) ((startPos.x + startX) * zoom);
	                markRect.width = (int) ((endPos.x + startX) * zoom) - markRect.x;
	                // the trailing segment of such a node stretches to the next table cell or the node's full width
	                if(child instanceof LineSegment && child.getNext() == null && current instanceof ContentNode
	                		&& ((ContentNode)current).getContentType() == 4 && ((LineSegment)child).extendsToEnd()){
	                	LayoutNode next = current.getNext();
	                	if(next != null && next.getNodeType() == 41){
	                		markRect.width += (int) ((next.getX() - child.getX() - child.getWidth()) * zoom);
	                	} else {
	                		markRect.width = (int) (current.getExtent((byte) 0) * zoom);
	                	}
	                }
	            }
	            g.clipRect(markRect.x, markRect.y, markRect.width, markRect.height);
	            if (isXorMode() && selectionColor.getAlpha() <= 0) {
	                g.setXORMode(Color.white);
	            }
	            g.fillRect(markRect.x, markRect.y, markRect.width, markRect.height);
	            g.setPaintMode();
	            
	            long[] highlightInfo = null;
	
	            if (view.getHighlightInfo() != null) {
	                highlightInfo = view.getHighlightInfo();
	            }
	            
	            if (SelectionUtil.isFrameMode(mode) || SelectionUtil.isShapeMode(mode) || DocumentViewUtils.isMergeMode(mode)) {  		        	
		        	if (view.mainControl.hasActiveTool()) {
		                if (highlightInfo != null && (highlightInfo[0] == 1 || highlightInfo[0] == 2
		                		&& highlightInfo[3] == highlightInfo[4]) &&
		                        (temp == ranges[2] && temp == start || first && curStart <= ranges[2] && start == ranges[2])) {
			        		Color color = g.getColor();
			        		Rectangle saveRect = g.getClipBounds();
			                g.setClip(saveRect.x - 12, saveRect.y - 12,
			                          saveRect.width + 24,
			                          saveRect.height + 24);
			        		if(curDir == 2){
			                    Graphics2D g2 = (Graphics2D)g;
			                    Stroke stroke = g2.getStroke();
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			                    g2.setColor(Color.WHITE);
			                    g2.fillOval(markRect.x - 5, markRect.y + markRect.height - 11 , 10, 10);
			                    g2.setColor(Color.black);
			                    g2.setStroke(FontCache.getStroke(0, 2, null));
			                    g2.drawOval(markRect.x - 5, markRect.y + markRect.height - 11 , 10, 10);
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			                    g2.setStroke(stroke);
			                    g.setClip(saveRect);
			        			g.setColor(color);
			                } else if(curDir == 1){
			                    Graphics2D g2 = (Graphics2D)g;
			                    Stroke stroke = g2.getStroke();
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			                    g2.setColor(Color.white);
			                    g2.fillOval(markRect.x ,markRect.y - 5, 10, 10);
			                    g2.setColor(Color.black);
			                    g2.setStroke(FontCache.getStroke(0, 2, null));
			                    g2.drawOval(markRect.x ,markRect.y - 5, 10, 10);
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			                    g2.setStroke(stroke);
			                    g.setClip(saveRect);
			        			g.setColor(color);
			                } else if(curDir == 0){
			                    Graphics2D g2 = (Graphics2D)g;
			                    Stroke stroke = g2.getStroke();
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			                    g2.setColor(Color.white);
			                    g2.fillOval(markRect.x + markRect.width - 11, markRect.y + markRect.height - 6, 10, 10);
			                    g2.setColor(Color.black);
			                    g2.setStroke(FontCache.getStroke(0, 2, null));
			                    g2.drawOval(markRect.x + markRect.width - 11, markRect.y + markRect.height - 6, 10, 10);
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			                    g2.setStroke(stroke);
			                    g.setClip(saveRect);
			        			g.setColor(color);
			                }
			        		g.setColor(color);
			                g.setClip(saveRect);
			        	}
		        	}
	            }
	            
	            g.setClip(checkpoint);
	            startPos.flush();
	            endPos.flush();
	            first = false;
            }
        
	    	long[] highlightInfo = null;
	
	        if (view.getHighlightInfo() != null) {
	            highlightInfo = view.getHighlightInfo();
	        }
	       
	        if (SelectionUtil.isFrameMode(mode) || SelectionUtil.isShapeMode(mode) || DocumentViewUtils.isMergeMode(mode)) {
	        	
	        	if (view.mainControl.hasActiveTool()){
	                if (highlightInfo != null && (highlightInfo[0] == 1 || highlightInfo[0] == 2
	                		&& highlightInfo[3] == highlightInfo[4]) &&	
	                		(end == ranges[(int)ranges[0] * 2 + 1] && position1 == end || 
	                				(position1 >= ranges[(int)ranges[0] * 2 + 1] && end == ranges[(int)ranges[0] * 2 + 1]))) {
		        		Color color = g.getColor();
		        		Rectangle saveRect = g.getClipBounds();
		                g.setClip(saveRect.x - 13, saveRect.y - 13,
		                          saveRect.width + 28,
		                          saveRect.height + 28);
		        		if(curDir == 2){
		        			Graphics2D g2 = (Graphics2D)g;
		        			Stroke stroke = g2.getStroke();
		        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		        			g2.setColor(Color.white);
		        			g2.fillOval(markRect.x + markRect.width - 6, markRect.y + markRect.height - 11 , 10, 10);
		        			g2.setColor(Color.black);
		        			g2.setStroke(FontCache.getStroke(0, 2, null));
		        			g2.drawOval(markRect.x + markRect.width - 6, markRect.y + markRect.height - 11 , 10, 10);
		        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		        			g2.setStroke(stroke);
		        			g.setClip(saveRect);
		        			g.setColor(color);
		        		} else if(curDir == 1){
		        			Graphics2D g2 = (Graphics2D)g;
		        			Stroke stroke = g2.getStroke();
		        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		        			g2.setColor(Color.white);
		        			g2.fillOval(markRect.x , markRect.y + markRect.height - 5, 10, 10);
		        			g2.setColor(Color.black);
		        			g2.setStroke(FontCache.getStroke(0, 2, null));
		        			g2.drawOval(markRect.x , markRect.y + markRect.height - 5, 10, 10);
		        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		        			g2.setStroke(stroke);
		        			g.setClip(saveRect);
		        			g.setColor(color);
		        		} else if(curDir == 0){
		        			Graphics2D g2 = (Graphics2D)g;
		        			Stroke stroke = g2.getStroke();
		        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		        			g2.setColor(Color.white);
		        			g2.fillOval(markRect.x + markRect.width - 11, markRect.y - 5, 10, 10);
		        			g2.setColor(Color.black);
		        			g2.setStroke(FontCache.getStroke(0, 2, null));
		        			g2.drawOval(markRect.x + markRect.width - 11, markRect.y - 5, 10, 10);
		        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		        			g2.setStroke(stroke);
		        			g.setClip(saveRect);
		        			g.setColor(color);
		        		}
		        		g.setColor(color);
		                g.setClip(saveRect);
	                }
	        	}
	        }
        }
            
	    g.setColor(saved);
	    return markRect;
	}
    
	private void paintRect(Graphics g, int x, int y, int width, int height) {
        Color saved = g.getColor();
        Rectangle checkPoint = g.getClipBounds();
        if (selectionMode != -1) {
            Rectangle visibleRect = view.getVisibleRect();
            Rectangle rect = new Rectangle(x, y, width, height).intersection(visibleRect);
            g.setClip(rect.x, rect.y, rect.width, rect.height);
            g.setXORMode(Color.white);
            g.setColor(Color.black);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
        g.setPaintMode();
        g.setClip(checkPoint);
        g.setColor(saved);
    }

	@Override
	public void paintRanges(Graphics g, long start, long end, Bounds offset, LayoutNode current, float startX, float startY, float zoom) {
		if(view.isFieldIo()) return;
		if (view.isDisposed()){
			return;
		}
		if(view.getLastTime() >= 0){
			return;
		}
		if (getMode() != -1) {
			return;
		}
		
		if (!isVisible() || !view.isPaintable() || SelectionUtil.isLocked(view) || ranges == null || SelectionUtil.isReadOnly(view)) {
			return;
		}
		
        long position;
        long position1;

        boolean selectionMark = false;
        boolean sidebarMark = false;

        LayoutNode parent = current.getParent();
		while(parent != null){
			if(parent instanceof RulerIndentMarker){
				sidebarMark = true;
				break;
			}
			if(parent instanceof FrameBlock){
				selectionMark = true;
				break;
			}
			parent = parent.getParent();
		}
		
		final DocumentModel rmt = view.getDocument();
		if(intRanges != null) {
			int rangeLen = intRanges.length;
			ranges = new long[rangeLen];
			ranges[0] = intRanges[0];
			ranges[1] = 0;
        	for(int i = 2; i < rangeLen; ++i) {
        		ranges[i] = rmt.getCharTable().lookupChar(intRanges[i]);
        	}
		}
		
		if(sidebarMark){
			byte type = ((RulerIndentMarker)parent).getShapeType();
			if(type != 1 && type != 2)
				return;
		}
		
		if(selectionMark){
			byte type = ((FrameBlock)parent).getType();
			if(type != 1 && type != 2 && type != 0) return;
		}
		
		if(view instanceof DocumentPane && ((DocumentPane)view).getPopupHelper().suppressed) return;
		
		for (int index = (int) ranges[0]; index > 0; index--) {
			if ((start < ranges[2 * index] && end > ranges[2 * index] ||
					start >= ranges[2 * index] && start < ranges[2 * index + 1])) {
				if (BorderResolver.isInsideFrame(rmt, current, start, end, ranges[2 * index], ranges[2 * index + 1])) {
					position = (start >= ranges[2 * index]) ? start : ranges[2 * index];
					position1 = (end >= ranges[2 * index + 1]) ? ranges[2 * index + 1] : end;
					
					if (!view.hasLocaleTable()) {
					    String str = view.getText(position1 - 1, 1);
					    if (str != null) {
					        char last = str.charAt(0);
					        if (last == '\n' || last == '\r') {
					            position1 -= 1;
					        }
					    }
					}
					
                    if(LayoutUtil.isInlineNode(rmt, current.getStartOffset(rmt), current.getEndOffset(rmt))) {
						paintTextRange(g, position, position1, offset, current, startX, startY, zoom);
					} else{
						Rectangle rect = ((DocumentPane)view).getTabManager().getRenderer().drawCellRange(view, g,
				                start, end, offset, current, startX, startY, zoom, selectionColor);
				        int mode = view.getEditorType();
				        if (SelectionUtil.isFrameMode(mode) || SelectionUtil.isShapeMode(mode) || SelectionUtil.isTableMode(mode)) {
				        	if (view.mainControl.hasActiveTool()) {
				                if (view.getHighlightInfo() != null) {
				                	 if (start == ranges[2]) {
				            		        Color color = g.getColor();
				            		        Rectangle saveRect = g.getClipBounds();
				                            Graphics2D g2 = (Graphics2D)g;
				                            Stroke stroke = g2.getStroke();
				                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				                            g2.setColor(Color.white);
				                            g.setClip(saveRect.x - 13, saveRect.y - 13, saveRect.width + 28, saveRect.height + 28);
				                            g2.drawOval(rect.x - 6, rect.y + rect.height , 10, 10);
				                            g2.setColor(Color.black);
				                            g2.setStroke(FontCache.getStroke(0, 2, null));
				                            g2.drawOval(rect.x - 6, rect.y + rect.height , 10, 10);
				                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				                            g2.setStroke(stroke);
				                            g.setClip(saveRect);
				                			g.setColor(color);
				                	 }
				                	 if (end == ranges[(int)ranges[0] * 2 + 1]) {
				                		 Color color = g.getColor();
					            		        Rectangle saveRect = g.getClipBounds();
					                            g.setClip(saveRect.x - 13, saveRect.y - 13, saveRect.width + 28, saveRect.height + 28);
					                            Graphics2D g2 = (Graphics2D)g;
					                            Stroke stroke = g2.getStroke();
					                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					                            g2.setColor(Color.white);
					                            g2.drawOval(rect.x + rect.width - 6, rect.y + rect.height , 10, 10);
					                            g2.setColor(Color.black);
					                            g2.setStroke(FontCache.getStroke(0, 2, null));
					                            g2.drawOval(rect.x + rect.width - 6, rect.y + rect.height , 10, 10);
					                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
					                            g2.setStroke(stroke);
					                            g.setClip(saveRect);
					                			g.setColor(color);
				                	 }
				                	
				                }
				        	}
				        }
					}
				}
                else {
					position = (start >= ranges[2 * index]) ? start : ranges[2 * index];
					position1 = (end >= ranges[2 * index + 1]) ? ranges[2 * index + 1] : end;
					if (!view.hasLocaleTable()) {
					    String str = view.getText(position1 - 1, 1);
					    if (str != null) {
					        char last = str.charAt(0);
					        if (last == '\n' || last == '\r') {
					            position1 -= 1;
					        }
					    }
					}
					
					LayoutNode tmp;
			        for (tmp = current.getParent(); tmp != null && tmp.getNodeType() != 3; tmp = tmp.getParent());
			        
			        boolean wrapped = false;
			        if(tmp instanceof LayoutElement) {
			        	wrapped = ((LayoutElement)tmp).wrapped;
			        }
			        if(wrapped) {
			        	paintTextRange(g, position, position1, offset, current, startX, startY, zoom);
			        } else {
			        	paintBlockRange(g, position, position1, offset, current, startX, startY, zoom);
			        }
				}
			}
		}
	}
	
	@Override
	public void paintOverlay(Graphics g, long start, long end, Rectangle rect, TextEditor editor, LayoutNode node) {
	}   

    @Override
    public void paintAll(Graphics g) {
        
        if (!view.isPaintable()) {
            return;
        }

        if (selections != null) {
            for (int i = 0; i < selections.length; i++) {
                paintRect(g, (int) selections[i].x, (int) selections[i].y,
                          (int) selections[i].width, (int) selections[i].height);
            }
        }
    }
    
	private Rectangle paintTextRange(Graphics g, long start, long end, Bounds offset, LayoutNode current, float startX, float startY, float zoom) {
        int mode = view.getEditorType();
    	if (start == end - 1 && SelectionUtil.isSingleCell(view, start, end)) {
    		if (mode == 0 || mode == 25 || TextEditUtil.getTypeBits(start) == 5764607523034234880L) {
    			if (ranges != null && ranges[0] == 1 && ranges[3] - ranges[2] == 1)
    	    		return null;
    		}
    	}
    	
    	Rectangle checkpoint = g.getClipBounds();
        Color saved = g.getColor();
        g.setColor(selectionColor);
        
        Boolean isShape = false;
        if(view != null){
        	CharInfo chInfo = ((FieldManager)view.getDocument().getHandler(5)).fieldAt(start);
        	if(chInfo!=null && chInfo.getCharCode() == 86)
        		isShape = true;
        }
        
        Boolean halfWinVisible = (selectionColor.getRed() == Color.gray.getRed())&&(selectionColor.getGreen() == Color.gray.getGreen())&&(selectionColor.getBlue() == Color.gray.getBlue()) && isShape;
        
        int type = current.getNodeType();
        boolean isDrawObj = (start == end - 1) &&
            	(type == 24 || type == 25);
        if(isDrawObj) {
			if (ranges != null && ranges[0] == 1 && ranges[3] - ranges[2] == 1) {
				return null;
			}
			float x = current.getWidth();
			float y = current.getHeight();
			markRect.x = (int) (startX * zoom);
			markRect.y = (int) (startY * zoom);
			markRect.width = (int) (x * zoom);
			markRect.height = (int) (y * zoom);
			g.clipRect(markRect.x, markRect.y, markRect.width, markRect.height);
			if (isXorMode() && selectionColor.getAlpha() <= 0) {
				g.setXORMode(Color.white);
			}
			g.fillRect(markRect.x, markRect.y, markRect.width, markRect.height);
			g.setPaintMode();
			g.setClip(checkpoint);
			g.setColor(saved);
			return markRect;
		}
        boolean hasStyledItem = StyledItemUtil.hasStyledItemAt(view.getDocument(), start + 1);
        LayoutNode parent = current.getParent();
        while (parent != null && parent.getNodeType() != 3) {
        	if(hasStyledItem){
        		startX -= parent.getX();
        		startY -= parent.getY();
        	}
            parent = parent.getParent();
        }
        if(parent != null && parent.getParent().getNodeType() == 27){
        	return null;
        }
        
        float width = current.getOrigin((byte) 0);
        float height = current.getOrigin((byte) 1);
        float extraHeight = 0;
        float extraWidth = 0;
        if(parent == null)
        parent = current.getParent();
        byte curDir = 2;
        if(parent != null){
        	curDir = (byte)parent.getTextDirection();
        }
        markRect.x = (int) ((width + startX) * zoom);
        markRect.y = (int) ((height + startY) * zoom);
        long curStart = current.getRangeStart(view.getDocument());
        long curEnd = current.getRangeEnd(view.getDocument());
        long itemStart = parent.getRangeStart(view.getDocument());
        long itemEnd = parent.getRangeEnd(view.getDocument());
        PooledFrameBorder decor = null;
        if(parent.getBorderDecor() instanceof PooledFrameBorder)
        	decor = (PooledFrameBorder)parent.getBorderDecor();
        if(hasStyledItem){
        	DocumentModel rmt = view.getDocument();
        	float baseY = startY;
        	LayoutNode curItem = parent;
        	LayoutNode runNode = current.getParent();
        	float totalHeight = runNode.getExtent((byte) 1);
        	if(parent.getFirstChild().getNodeType() == 2){
        		totalHeight = parent.getExtent((byte) 1);
        		if(current.getParent().getParent() != null && current.getParent().getParent() != parent.getLastChild()){
        			totalHeight = current.getParent().getParent().getExtent((byte) 1);
        		}
        	}
        	float preWidth = current.getExtent((byte) 0);
        	LayoutNode firstRun = parent.getFirstChild();
        	LayoutNode tmp = firstRun;
        	while(start >= firstRun.getRangeEnd(rmt)){
        		firstRun = firstRun.getNext();
        	}
        	float X = startX + firstRun.getX();
        	float Y = startY + (firstRun.getY() - tmp.getY());
        	int numRun = firstRun.getParent().getCount();
        	if(numRun > 1){
        		LayoutNode run = current.getParent().getParent().getFirstChild();
        		for(int i=0;i<numRun;i++){
        			if(current.getParent() == run){
        				Y = baseY + totalHeight * i;
        				break;
        			}
        			run = run.getNext();
        		}
        	}
        	
        	LayoutNode children = firstRun.getFirstChild();
        	if(curItem.getFirstChild() != null && curItem.getFirstChild().getNodeType() == 2){
        		LayoutNode cell = children.getFirstChild();
        		while(cell != null && cell.getRangeStart(rmt) != start){
        			cell = cell.getNext();
        		}
        		if(cell == null) return null;
        	} else{
	        	while(children != null && children.getRangeStart(rmt) != start){
	        		children = children.getNext();
	        	}
	        	if(children == null && !halfWinVisible) return null;
        	}
        	
        	markRect.x = (int)(X * zoom);
        	if(curItem.getFirstChild().getNodeType() == 2)
        		markRect.x = (int)((X + children.getMarginLeft()) * zoom);
        	markRect.y = (int)((baseY + runNode.getY() - current.getY()) * zoom);
        	if(current.getParent().getParent() != null && current.getParent().getParent().getNodeType() == 2)
        		markRect.y = (int)((baseY + curItem.getFirstChild().getMarginTop() + current.getParent().getParent().getY()) * zoom);
        	markRect.width = (int)(preWidth * zoom);
        	markRect.height = (int)(totalHeight * zoom);
        	if(halfWinVisible){
        		markRect.x += (int)runNode.getX();
        		markRect.y += (int)runNode.getParent().getY();	
        	}
        	g.clipRect(markRect.x, markRect.y, markRect.width, markRect.height);
	        if (isXorMode() && selectionColor.getAlpha() <= 0) {
	            g.setXORMode(Color.white);
	        }
	        g.fillRect(markRect.x, markRect.y, markRect.width, markRect.height);
	        g.setPaintMode();
	        
	        g.setClip(checkpoint);
            g.setColor(saved);
            return markRect;
        }
        
        boolean table = current.getParent() != null && current.getParent().getNodeType() == 41;
        boolean merged = false, extend = false;
        boolean boxed = current.getParent() != null && current.getParent().getNodeType() == 40;
        
        if(table){
			TextSpan parent1 = (TextSpan)current.getParent();
			LayoutNode newItem = current.getParent().getParent();
			
			if(!parent1.isVertical() && parent1.getFirstChild() == current && itemStart == newItem.getRangeStart(view.getDocument())){
				merged = true;
			}
			if(!parent1.isVertical() && parent1.getLastChild() == current && itemEnd == newItem.getRangeEnd(view.getDocument())){
				extend = true;
			} 
			if(parent1.isVertical() && itemEnd == newItem.getRangeEnd(view.getDocument())){
				extend = true;
			}
			if(parent1.isVertical() && itemStart == newItem.getRangeStart(view.getDocument())){
				merged = true;
			}
		} else if(current.getParent().getNodeType() == 3) {
			curStart = current.getRangeStart(view.getDocument());
			curEnd = current.getRangeEnd(view.getDocument());
		} else if(current.getParent().getNodeType() == 40) {
			curStart = current.getParent().getRangeStart(view.getDocument());
			curEnd = current.getParent().getRangeEnd(view.getDocument());
		}

        if (curDir != 2 && curDir != 3) {
        	if (curDir == 1) {
	        	if(curEnd == itemEnd || extend) {
	        		extraWidth = parent.getMarginLeft() + (decor != null ? decor.getLeftSize() + decor.fixedTop : 0);
	        		markRect.x = (int)((width + startX - extraWidth) * zoom);
	        	}
	            if(curStart == itemStart || merged)
	            	extraHeight = parent.getMarginRight() + (decor != null ? decor.getRightSize() + decor.fixedBottom : 0);
	            markRect.width = (int)((current.getExtent((byte) 0) + width + startX + extraWidth) * zoom) - (int)((width + startX - extraHeight) * zoom);
	            if (!isTrimEnds()){
	            	markRect.width = (int) (markRect.width - current.getMarginRight());
	            	markRect.x = (int) (markRect.x + current.getMarginLeft());
	            }
	            
	            if(boxed){
	            	ParagraphBox line = (ParagraphBox)current.getParent();
	            	markRect.x -= line.getMarginLeft() * zoom;
	            	markRect.width += (line.getMarginLeft() + line.getMarginRight()) * zoom;
	            }
	            
	            if(table){
	            	TextSpan parent2 = (TextSpan)current.getParent();
	            	ParagraphBox line = (ParagraphBox)parent2.getParent();
	            	if(parent2.isVertical()){
	            		markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            		markRect.width = (int)((parent2.getExtent((byte) 0) + extraWidth + extraHeight + line.getMarginLeft() + line.getMarginRight()) * zoom);
	            	} else if(parent2.getFirstChild() == current){
	            		markRect.width += (int) ((parent2.getMarginRight() + line.getMarginRight()) * zoom);
	            	} else {
	            		markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            		markRect.width += (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            	}
	            }
        	} else {
        		if(curEnd == itemEnd || extend)
        			extraWidth = parent.getMarginRight() + (decor != null ? decor.getRightSize() + decor.fixedBottom : 0);
                if(curStart == itemStart || merged) {
                	extraHeight = parent.getMarginLeft() + (decor != null ? decor.getLeftSize() + decor.fixedTop : 0);
                	markRect.x = (int)((width + startX - extraHeight) * zoom);
                }
                markRect.width = (int)((current.getExtent((byte) 0) + width + startX + extraWidth) * zoom) - (int)((width + startX - extraHeight) * zoom);
	            if (!isTrimEnds()){
	            	markRect.width = (int) (markRect.width - current.getMarginLeft());
	            	markRect.x = (int) (markRect.x + current.getMarginRight());
	            }
	            
	            if(boxed){
	            	ParagraphBox line = (ParagraphBox)current.getParent();
	            	markRect.x -= line.getMarginLeft() * zoom;
	            	markRect.width += (line.getMarginLeft() + line.getMarginRight()) * zoom;
	            }
	            
	            if(table){
	            	TextSpan parent2 = (TextSpan)current.getParent();
	            	ParagraphBox line = (ParagraphBox)parent2.getParent();
	            	if(parent2.isVertical()){
	            		markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            		markRect.width = (int)((parent2.getExtent((byte) 0) + extraWidth + extraHeight + line.getMarginLeft() + line.getMarginRight()) * zoom);
	            	} else if(parent2.getFirstChild() == current){
	            		markRect.x -= (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            		markRect.width += (int) ((parent2.getMarginLeft() + line.getMarginLeft()) * zoom);
	            	} else {
	            		markRect.width += (int) ((parent2.getMarginRight() + line.getMarginRight()) * zoom);
	            	}
	            }
        	}
        } else {
        	if(curEnd == itemEnd || extend)
        		extraWidth = parent.getMarginBottom() + (decor != null ? decor.getBottomSize() + decor.fixedRight : 0);
        	if(curStart == itemStart || merged) {
        		extraHeight = parent.getMarginTop() + (decor != null ? decor.getTopSize() + decor.fixedLeft : 0);
        		markRect.y = (int)((height + startY - extraHeight) * zoom);
        	}
        	markRect.height = (int)((current.getExtent((byte) 1) + height + startY + extraWidth) * zoom) - (int)((height + startY - extraHeight) * zoom);
        	if (!isTrimEnds()){
        		markRect.height = (int) (markRect.height - current.getMarginBottom());
        		markRect.y = (int) (markRect.y + current.getMarginTop());
        	}
        	
        	if(boxed){
        		ParagraphBox line = (ParagraphBox)current.getParent();
        		markRect.y = (int) (markRect.y - line.getMarginTop() * zoom);
        		markRect.height = (int) ((line.getExtent((byte) 1) + 0.6F) * zoom);
        	}
        	
        	if(table){
        		TextSpan parent2 = (TextSpan)current.getParent();
        		ParagraphBox line = (ParagraphBox)parent2.getParent();
        		if(parent2.isVertical()){
        			markRect.y -= (int) ((parent2.getMarginTop() + line.getMarginTop()) * zoom);
        			markRect.height = (int)((parent2.getExtent((byte) 1) + extraWidth + extraHeight + line.getMarginTop() + line.getMarginBottom()) * zoom);
        		} else if(parent2.getFirstChild() == current){
        			markRect.y -= (int) ((parent2.getMarginTop() + line.getMarginTop()) * zoom);
        			markRect.height += (int) ((parent2.getMarginTop() + line.getMarginTop()) * zoom);
        		} else {
        			markRect.height += (int) ((parent2.getMarginBottom() + line.getMarginBottom()) * zoom);
        		}
        	}
        }
        
        DocumentModel model = current.getDocument();
        boolean first = true;
        for (LayoutNode child = current.getFirstChild(); child != null; child = child.getNext()) {
            long position = child.getRangeStart(model);
            long position1 = child.getRangeEnd(model);
            if (position < end && position1 > start) {
	            long temp = Math.max(position, start);
	            position1 = Math.min(position1, end);
	            
	            if(!isTrimEnds()) {
	            	char temp2 = view.getDocument().getCharAt(position1 - 1);
	            	if(temp2 >= '\n' && temp2 <= '\u000f')
	            		position1--;
	            }
	            Bounds startPos = current.getCaretBounds(temp, false, DrawObjectFactory.defaultInstance());
	            Bounds endPos = current.getCaretBounds(position1, true, DrawObjectFactory.defaultInstance());
	
	            if(curDir != 2 && curDir != 3){
	            	if(startPos.y > endPos.y){
	                    Bounds tmp = startPos;
	                    startPos = endPos;
	                    endPos = tmp;
	                }
	            } else if(startPos.x > endPos.x){
	                Bounds tmp = startPos;
	                startPos = endPos;
	                endPos = tmp;
	            }
	            
	            if(curDir != 2 && curDir != 3){
	            	if(curDir == 1){
	            		if(table){
	            			TextSpan parent2 = (TextSpan)current.getParent();
	            			float maxHeight = Math.max(((LineItem)parent2.getFirstChild()).getBorderWidth(), ((LineItem)parent2.getLastChild()).getBorderWidth());
	            			if(temp == current.getRangeStart(model) && position1 == current.getRangeEnd(model)){
	            				markRect.y = (int) (startY * zoom);
	            				markRect.height = (int) ((parent2.getExtent((byte) 1) - maxHeight) * zoom);
	            			} else if(temp == current.getRangeStart(model) && position1 < current.getRangeEnd(model)){
	            				markRect.y = (int) (startY * zoom);
	            				markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	            			} else if(temp > current.getRangeStart(model) && position1 == current.getRangeEnd(model)){
	            				markRect.y = (int) ((startPos.y + startY) * zoom);
	            				markRect.height = (int) ((parent2.getExtent((byte) 1) - startPos.y - maxHeight) * zoom);
	            			} else if(temp > current.getRangeStart(model) && position1 < current.getRangeEnd(model)){
	            				markRect.y = (int) ((startPos.y + startY) * zoom);
	            				markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	            			}
	            		} else {
	            			markRect.y = (int) ((startPos.y + startY) * zoom);
	            			markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	            		}
	            	} else if(table){
	                	TextSpan parent2 = (TextSpan)current.getParent();
	            		float maxHeight = Math.max(((LineItem)parent2.getFirstChild()).getBorderWidth(), ((LineItem)parent2.getLastChild()).getBorderWidth());
	                	if(temp == current.getRangeStart(model) && position1 == current.getRangeEnd(model)){
	                        markRect.y = (int) (startY * zoom);
	                        markRect.height = (int) ((parent2.getExtent((byte) 1) - maxHeight) * zoom);
	                    } else if(temp == current.getRangeStart(model) && position1 < current.getRangeEnd(model)){
	                    	markRect.y = (int) ((startPos.y + startY) * zoom);
	                        markRect.height = (int) ((parent2.getExtent((byte) 1) - startPos.y) * zoom);
	                    } else if(temp > current.getRangeStart(model) && position1 == current.getRangeEnd(model)){
	                    	markRect.y = (int) (startY * zoom);
	                        markRect.height = (int) (endPos.y * zoom);
	                    } else if(temp > current.getRangeStart(model) && position1 < current.getRangeEnd(model)){
	                		markRect.y = (int) ((startPos.y + startY) * zoom);
			                markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	                	}
	                } else {
		                markRect.y = (int) ((startPos.y + startY) * zoom);
		                markRect.height = (int) ((endPos.y + startY) * zoom) - markRect.y;
	                }
	            } else if(table){
	            	TextSpan parent2 = (TextSpan)current.getParent();
	        		float maxWidth = Math.max(((LineItem)parent2.getFirstChild()).getBorderWidth(), ((LineItem)parent2.getLastChild()).getBorderWidth());
	            	if(temp == current.getRangeStart(model) && position1 == current.getRangeEnd(model)){
	                    markRect.x = (int) (startX * zoom);
	                    markRect.width = (int) ((parent2.getExtent((byte) 0) - maxWidth) * zoom);
	                } else if(temp == current.getRangeStart(model) && position1 < current.getRangeEnd(model)){
	                	markRect.x = (int) (startX * zoom);
	                    markRect.width = (int) ((endPos.x + startX) * zoom) - markRect.x;
	                } else if(temp > current.getRangeStart(model) && position1 == current.getRangeEnd(model)){
	                    markRect.x = (int) ((startPos.x + startX) * zoom);
	                    markRect.width = (int) ((parent2.getExtent((byte) 0) - startPos.x - maxWidth) * zoom);
	                } else if(temp > current.getRangeStart(model) && position1 < current.getRangeEnd(model)){
	                	markRect.x = (int) ((startPos.x + startX) * zoom);
	                    markRect.width = (int) ((endPos.x + startX) * zoom) - markRect.x;
	                }
	            } else {
	                markRect.x = (int) ((startPos.x + startX) * zoom);
	                markRect.width = (int) ((endPos.x + startX) * zoom) - markRect.x;
	            }
	            
	            if (isXorMode() && selectionColor.getAlpha() <= 0) {
	                g.setXORMode(Color.white);
	            }
	            
	            // inside a table row the highlight takes the row's height
	            if(current.getParent().getParent() != null &&
	            current.getParent().getParent().getNodeType() == 2){
	            	LayoutNode item = current.getParent().getParent();
	            	if(item.getParent() != null){
	            		markRect.height = (int)(item.getParent().getExtent((byte) 1) * zoom);
	            		if(item != item.getParent().getLastChild()){
	            			markRect.height = (int)(item.getExtent((byte) 1) * zoom);
	            			markRect.y = (int) ((startY - current.getParent().getY()) * zoom ); 
	            		}
	            	}
	            }
	            
	            g.fillRect(markRect.x, markRect.y, markRect.width, markRect.height);
	            g.setPaintMode();
	            
	            long[] highlightInfo = null;
	
	            if (view.getHighlightInfo() != null) {
	                highlightInfo = view.getHighlightInfo();
	            }
	          
	            if (SelectionUtil.isFrameMode(mode) || SelectionUtil.isShapeMode(mode) || DocumentViewUtils.isMergeMode(mode)) { 
	            	if (view.mainControl.hasActiveTool()){
		                if (highlightInfo != null && (highlightInfo[0] == 1 || highlightInfo[0] == 2
		                		&& highlightInfo[3] == highlightInfo[4]) &&	
		                        (temp == ranges[2] && temp == start || first && curStart <= ranges[2] && start == ranges[2])) {
			        		Color color = g.getColor();
			        		Rectangle saveRect = g.getClipBounds();
			                g.setClip(saveRect.x - 12, saveRect.y - 12,
			                          saveRect.width + 24,
			                          saveRect.height + 24);
			        		if(curDir == 2){
			                    Graphics2D g2 = (Graphics2D)g;
			                    Stroke stroke = g2.getStroke();
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			                    g2.setColor(Color.WHITE);
			                    g2.fillOval(markRect.x - 5, markRect.y + markRect.height - 11 , 10, 10);
			                    g2.setColor(Color.black);
			                    g2.setStroke(FontCache.getStroke(0, 2, null));
			                    g2.drawOval(markRect.x - 5, markRect.y + markRect.height - 11 , 10, 10);
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			                    g2.setStroke(stroke);
			                    g.setClip(saveRect);
			        			g.setColor(color);
			                } else if(curDir == 1){
			                    Graphics2D g2 = (Graphics2D)g;
			                    Stroke stroke = g2.getStroke();
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			                    g2.setColor(Color.white);
			                    g2.fillOval(markRect.x ,markRect.y - 5, 10, 10);
			                    g2.setColor(Color.black);
			                    g2.setStroke(FontCache.getStroke(0, 2, null));
			                    g2.drawOval(markRect.x ,markRect.y - 5, 10, 10);
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			                    g2.setStroke(stroke);
			                    g.setClip(saveRect);
			        			g.setColor(color);
			                } else if(curDir == 0){
			                    Graphics2D g2 = (Graphics2D)g;
			                    Stroke stroke = g2.getStroke();
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			                    g2.setColor(Color.white);
			                    g2.fillOval(markRect.x + markRect.width - 11, markRect.y + markRect.height - 6, 10, 10);
			                    g2.setColor(Color.black);
			                    g2.setStroke(FontCache.getStroke(0, 2, null));
			                    g2.drawOval(markRect.x + markRect.width - 11, markRect.y + markRect.height - 6, 10, 10);
			                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			                    g2.setStroke(stroke);
			                    g.setClip(saveRect);
			        			g.setColor(color);
			                }
			        		g.setColor(color);
			                g.setClip(saveRect);
		        		}
	            	}
	        	}
	            
	            g.setClip(checkpoint);
	            startPos.flush();
	            endPos.flush();
	            first = false;
            }
        
	    	long[] highlightInfo = null;
	
	        if (view.getHighlightInfo() != null) {
	            highlightInfo = view.getHighlightInfo();
	        }
	        
	        if (SelectionUtil.isFrameMode(mode) || SelectionUtil.isShapeMode(mode) || DocumentViewUtils.isMergeMode(mode)) {
	        	
	        	if (view.mainControl.hasActiveTool()){
		                if (highlightInfo != null && (highlightInfo[0] == 1 || highlightInfo[0] == 2
		                		&& highlightInfo[3] == highlightInfo[4]) &&	
		                		(end == ranges[(int)ranges[0] * 2 + 1] && position1 == end || 
		                				(position1 >= ranges[(int)ranges[0] * 2 + 1] && end == ranges[(int)ranges[0] * 2 + 1]))) {
			        		Color color = g.getColor();
			        		Rectangle saveRect = g.getClipBounds();
			                g.setClip(saveRect.x - 13, saveRect.y - 13,
			                          saveRect.width + 28,
			                          saveRect.height + 28);
			        		if(curDir == 2){
			        			Graphics2D g2 = (Graphics2D)g;
			        			Stroke stroke = g2.getStroke();
			        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			        			g2.setColor(Color.white);
			        			g2.fillOval(markRect.x + markRect.width - 6, markRect.y + markRect.height - 11 , 10, 10);
			        			g2.setColor(Color.black);
			        			g2.setStroke(FontCache.getStroke(0, 2, null));
			        			g2.drawOval(markRect.x + markRect.width - 6, markRect.y + markRect.height - 11 , 10, 10);
			        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			        			g2.setStroke(stroke);
			        			g.setClip(saveRect);
			        			g.setColor(color);
			        		} else if(curDir == 1){
			        			Graphics2D g2 = (Graphics2D)g;
			        			Stroke stroke = g2.getStroke();
			        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			        			g2.setColor(Color.white);
			        			g2.fillOval(markRect.x , markRect.y + markRect.height - 5, 10, 10);
			        			g2.setColor(Color.black);
			        			g2.setStroke(FontCache.getStroke(0, 2, null));
			        			g2.drawOval(markRect.x , markRect.y + markRect.height - 5, 10, 10);
			        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			        			g2.setStroke(stroke);
			        			g.setClip(saveRect);
			        			g.setColor(color);
			        		} else if(curDir == 0){
			        			Graphics2D g2 = (Graphics2D)g;
			        			Stroke stroke = g2.getStroke();
			        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			        			g2.setColor(Color.white);
			        			g2.fillOval(markRect.x + markRect.width - 11, markRect.y - 5, 10, 10);
			        			g2.setColor(Color.black);
			        			g2.setStroke(FontCache.getStroke(0, 2, null));
			        			g2.drawOval(markRect.x + markRect.width - 11, markRect.y - 5, 10, 10);
			        			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			        			g2.setStroke(stroke);
			        			g.setClip(saveRect);
			        			g.setColor(color);
			        		}
			        		g.setColor(color);
			                g.setClip(saveRect);
		                }
	        		}
	            }
        }
            
        g.setColor(saved);
        return markRect;
    }


    @Override
    public Bounds[] getSelections() {
        return selections;
    }

    public void setSelections(Bounds[] selections, int mode) {
        this.selections = selections;
        selectionMode = mode;
    }

    @Override
    public void updateSelections(final boolean refresh, Bounds[] mark, final int selectionType) {
        selectionMode = selectionType;
        selections = mark;
        if (prevSelections != null) {
            for (int i = 0; i < prevSelections.length; i++) {
               view.repaintRegion((int) prevSelections[i].x,
                                  (int) prevSelections[i].y,
                                  (int) (prevSelections[i].width + 2),
                                  (int) (prevSelections[i].height + 2));
            }
        }
        if (mark != null) {
            for (int i = 0; i < mark.length; i++) {
               view.repaintRegion((int) mark[i].x, (int) mark[i].y,
                                  (int) mark[i].width + 2,
                                  (int) mark[i].height + 2);
            }
        }
        prevSelections = mark;
        if(mark != null) {
	        float factor = EditorHelper.getBorderService().getZoom(view);
	        selectionPositions = new int[mark.length][2];
	        Rectangle rect = new Rectangle();
	        for(int i = 0; i < mark.length; i++) {
	        	rect = LayoutUtils.getFloatBounds(mark[i].x, mark[i].y, rect, view);
	        	selectionPositions[i][0] = (int)(rect.getX() * factor);
	        	selectionPositions[i][1] = (int)(rect.getY() * factor);
	        }
        } else {
        	selectionPositions = null;
        }
    }
    
    @Override
    public void adjustSelections() {
    	if(selections == null || selectionPositions == null 
    			|| selections.length != selectionPositions.length) 
    		return;
    	
        float factor = EditorHelper.getBorderService().getZoom(view);
        Rectangle rect = new Rectangle();
        for(int i = 0; i < selections.length; i++) {
        	rect = LayoutUtils.getFloatBounds(selections[i].x, selections[i].y, rect, view);
        	int x = (int)(selections[i].getX() - selectionPositions[i][0] + rect.getX() * factor);
        	int y = (int)(selections[i].getY() - selectionPositions[i][1] + rect.getY() * factor);
        	selections[i].x = x;
        	selections[i].y = y;
        	selectionPositions[i][0] = (int)(rect.getX() * factor);
        	selectionPositions[i][1] = (int)(rect.getY() * factor);
        }
    }

    @Override
    public int getMode() {
        return selectionMode;
    }

    @Override
    public void setMode(int mode) {
        selectionMode = mode;
    }

    private int applySelectionRange(boolean leftmost, 
            long[] mark, long position, long position1, int leftIndex, int rightIndex, boolean defaultCaret) {

        long temp = -1;
        long temp1 = -1;
        int index = -1;
        
        if (defaultCaret) {
            caretMode = view.getCaret().getMotion();
        } else {
            caretMode = 2;
        }
        if (leftIndex % 2 == 0) {
            mark[leftIndex] = position;
            if (leftIndex + 2 < 2 * (mark[0] + 1)) {
                if (position1 > mark[leftIndex + 2]) {
                    index = leftIndex + 2;
                    if (rightIndex % 2 == 0) {
                        mark[leftIndex + 1] = position1;
                        for (int i = leftIndex + 2; i <= rightIndex + 1; i++) {
                            mark[i] = -1;
                        }
                    } else {
                        mark[leftIndex + 1] = position1;
                        for (int i = leftIndex + 2; i <= rightIndex; i++) {
                            mark[i] = -1;
                        }
                    }
                } else {
                    mark[leftIndex + 1] = position1;
                }
            } else {
                mark[leftIndex + 1] = position1;
            }
        } else {
        	if(rightIndex - leftIndex == 0) {
        		if (caretMode == 5) {
	        		mark[leftIndex - 1] = position;
		        	mark[leftIndex] = position1;
        		} else if (caretMode == 6) {
	                mark[leftIndex + 1] = position;
	                mark[leftIndex + 2] = position1;
            	} else {
		            if (2 * (mark[0] + 1) >= mark.length) {
		                mark = growRanges(10);
		            }
		            
		            long temp2 = mark[leftIndex + 1];
		            long temp3 = mark[leftIndex + 2];
		            
		            mark[0] += 1;
		            
		            for (int i = 2 * ((int) mark[0]) - 1; i > leftIndex + 2; i--) {
		                mark[i + 2] = mark[i];
		            }
		            
		            if (leftIndex + 3 < 2 * (mark[0] + 1)) {
		                mark[leftIndex + 3] = temp2;
		                mark[leftIndex + 4] = temp3;
		            }
		            
		            mark[leftIndex + 1] = position;
		            mark[leftIndex + 2] = position1;
		            return index;
            	}
	        } else if(rightIndex - leftIndex > 0 && rightIndex - leftIndex <=2) {
	        	mark[leftIndex + 1] = position;
	        	mark[leftIndex + 2] = position1;
        	} else {
        		 if (leftIndex == rightIndex + 1) {
			        if (caretMode == 3) {
				        mark[leftIndex] = position;
				        mark[rightIndex] = position1;
			        } else if(caretMode == 4) {
			        	mark[leftIndex+1] = position;
			        	mark[leftIndex + 2] = position1;
			        }
		        } else {
		            index = leftIndex + 3;
		            
		            if (rightIndex % 2 == 0) {
		                mark[leftIndex + 2] = position1;
		                for (int i = leftIndex + 3; i <= rightIndex + 1; i++) {
		                    mark[i] = -1;
		                }
		            } else {
		                mark[leftIndex + 2] = position1;
		                for (int i = leftIndex + 3; i <= rightIndex; i++) {
		                    mark[i] = -1;
		                }
		            }
		            
		            mark[leftIndex + 1] = position;
		        }
        	}
        }
        
        return index;
    }    

    private int applySelectionRangeExtend(boolean leftmost, 
            long[] mark, long position, long position1, int leftIndex, int rightIndex, boolean defaultCaret) {

        long temp = -1;
        long temp1 = -1;
        int index = -1;
        
        if (defaultCaret) {
            caretMode = view.getCaret().getMotion();
        } else {
            caretMode = 2;
        }
        if (leftIndex % 2 == 0) {
            if (leftIndex + 2 < 2 * (mark[0] + 1)) {
                if (position1 > mark[leftIndex + 2]) {
                    index = leftIndex + 2;
                    if (rightIndex % 2 == 0) {
                        mark[leftIndex + 1] = mark[rightIndex + 1];
                        for (int i = leftIndex + 2; i <= rightIndex + 1; i++) {
                            mark[i] = -1;
                        }
                    } else {
                        mark[leftIndex + 1] = position1;
                        for (int i = leftIndex + 2; i <= rightIndex; i++) {
                            mark[i] = -1;
                        }
                    }
                } else if(rightIndex % 2 != 0){
                    mark[leftIndex + 1] = position1;
                }
            } else if (position1 > mark[leftIndex + 1]){
                mark[leftIndex + 1] = position1;
            }
        } else {
        	if(rightIndex - leftIndex == 0) {
        		if (caretMode == 5) {
	        		mark[leftIndex - 1] = position;
		        	mark[leftIndex] = position1;
        		} else if (caretMode == 6) {
	                mark[leftIndex + 1] = position;
	                mark[leftIndex + 2] = position1;
            	} else {
		            if (2 * (mark[0] + 1) >= mark.length) {
		                mark = growRanges(10);
		            }
		            
		            long temp2 = mark[leftIndex + 1];
		            long temp3 = mark[leftIndex + 2];
		            
		            mark[0] += 1;
		            
		            for (int i = 2 * ((int) mark[0]) - 1; i > leftIndex + 2; i--) {
		                mark[i + 2] = mark[i];
		            }
		            
		            if (leftIndex + 3 < 2 * (mark[0] + 1)) {
		                mark[leftIndex + 3] = temp2;
		                mark[leftIndex + 4] = temp3;
		            }
		            
		            mark[leftIndex + 1] = position;
		            mark[leftIndex + 2] = position1;
		            return index;
            	}
	        } else if(rightIndex - leftIndex > 0 && rightIndex - leftIndex <=2) {
	        	mark[leftIndex + 1] = position;
	        	if(rightIndex - leftIndex == 2)
	        	mark[leftIndex + 2] = position1;
	        	else
	        	mark[leftIndex + 2] = mark[rightIndex + 1];
        	} else {
        		 if (leftIndex == rightIndex + 1) {
			        if (caretMode == 3) {
				        mark[leftIndex] = position;
				        mark[rightIndex] = position1;
			        } else if(caretMode == 4) {
			        	mark[leftIndex+1] = position;
			        	mark[leftIndex + 2] = position1;
			        }
		        } else {
		            index = leftIndex + 3;
		            
		            if (rightIndex % 2 == 0) {
		                mark[leftIndex + 2] = mark[rightIndex + 1];
		                for (int i = leftIndex + 3; i <= rightIndex + 1; i++) {
		                    mark[i] = -1;
		                }
		            } else {
		                mark[leftIndex + 2] = position1;
		                for (int i = leftIndex + 3; i <= rightIndex; i++) {
		                    mark[i] = -1;
		                }
		            }
		            
		            mark[leftIndex + 1] = position;
		        }
        	}
        }
        
        return index;
    }

    private void compactRanges(long[] mark, int position) {
        int temp = -1;

        for (int i = position + 2; i <= 2 * (mark[0] + 1) - 1; i += 2) {
            if (mark[i] != -1) {
                temp = i;
                break;
            }
        }
        
        if (temp != -1) {
            for (int i = temp; i <= 2 * (mark[0] + 1) - 1; i++) {
                mark[i - (temp - position)] = mark[i];
                mark[i] = -1;
            }
            
            mark[0] -= ((temp - position) / 2);
        } else {
            mark[0] -= (2 * (mark[0] + 1) - position) / 2;
        }
    }

    private void removeDuplicateRanges(long[] mark) {
        boolean temp3;

        for (int i = 2; i < 2 * (mark[0] + 1); i += 2) {
            if (mark[i] == mark[i + 1] && mark[i] != -1) {

                temp3 = true;
                
                for (int j = i + 2; j < 2 * (mark[0] + 1); j += 2) {
                    if (mark[j] != mark[j + 1]) {
                        temp3 = false;
                        mark[i] = mark[j];
                        mark[i + 1] = mark[j + 1];
                        mark[j] = -1;
                        mark[j + 1] = -1;
                        i = j;                        
                    }
                }
                
                if (temp3) {
                    mark[i] = -1;
                    mark[i + 1] = -1;
                }
                
                mark[0] -= 1;
            }
        }
    }

    private void adjustSelectionBounds(boolean refresh, boolean leftmost, 
            final long start, final long end, int leftIndex, int rightIndex) {
        

        if (leftmost) {
            collapsed = true;
	        if (refresh) {
	            pendingEnd = computeAnchorEnd(refresh, end, rightIndex);
                limit = end;
                selectionBase = start;
	        }
            
            if (limit < end) {
	            
                limit = end; 
                pendingEnd = end;
	        }
            
            pendingStart = computeAnchorStart(refresh, start, leftIndex);
            
        } else {
	        if (start == end) {        
		        if (collapsed) {
		            pendingStart = start;
		        } else {
		            pendingEnd = end;
		        }
	        } else {
		        collapsed = false;
	            if (refresh) {
		            pendingStart = computeAnchorStart(refresh, start, leftIndex);
                    selectionBase = start;
                    limit = end; 
	            }
                
	            if (selectionBase > start) {

                    selectionBase = start;
		            pendingStart = start;
	            }

                pendingEnd = computeAnchorEnd(refresh, end, rightIndex);
	            
	        }
        }
        
        if (pendingStart > pendingEnd) {
            long temp = pendingStart;
            pendingStart = pendingEnd;
            pendingEnd = temp;
        }

        if (pendingStart != pendingEnd)
            scrollToSelection(refresh, pendingStart, pendingEnd);
        
        if (leftmost) {
            pendingEnd = start;
        } else {
            if (start == end)
                pendingEnd = end;
            pendingStart = end;
        }
    }
    
    private long computeAnchorStart(boolean refresh, long start, int leftIndex) {
        long temp = -1;
        
        if (refresh) {
            setLastAnchor(-1);
        }
        
        if (leftIndex % 2 == 0) {
            if ((start > lastAnchor) && (lastAnchor != -1)) {
                temp = start;
            } else {
                temp = ranges[leftIndex];
            }
            
        } else {
            temp = start;
        }
        setLastAnchor(start);
        return temp;
    }

    private long computeAnchorEnd(boolean refresh, long end, int rightIndex) {
        long temp1 = -1;
        
        if (refresh) {
            setLastFocus(-1);
        }
        
        if (rightIndex % 2 == 0) {
            if (end >= lastFocus) {
                temp1 = ranges[rightIndex + 1];
            } else {
                temp1 = end;
            }
        } else {
            temp1 = end;
        }
        setLastFocus(end);
        return temp1;
    }
    
    @Override
    public void setLastAnchor(final long position) {
        lastAnchor = position;
    }
    
    @Override
    public void setLastFocus(final long position) {
        lastFocus = position;
    }
    
    private void scrollToSelection(final boolean refresh, final long start, final long end){
    	if(refresh)
    	zoom = view.getZoomFactor();
		if (isLocked()) {
            repaintView();
            return;
        }
        
        if (SelectionUtil.isSpecialMode(view.getEditorType())) {
        	repaintView();
        	return;
        }
        
        DocumentModel rmt = view.getDocument();
        if(start == 0 && end == view.getDocument().getAreaEnd(0)){
        	repaintView();
			return;
        }
        final JalsaLioData solidElement = view.getContentHolder();
        Object target = null;
        if(!BorderResolver.hasEditableCell(rmt, start) && !BorderResolver.hasEditableCell(rmt, end - 1)){
        	if(solidElement == null || !solidElement.isEditing()) {
        		if(refresh) {
	            	int side = SelectionUtil.getEdgeSide(start);
	            	if(side == 1 || side == 2) {
	            		vertical = true;
	            	}else{
	            		vertical = false;
	            	}
        	    }
	            if (view.mainControl.hasActiveTool())
	            view.repaint();
	            TextRun shape = DocumentViewUtils.findShapeAt(view, end, true);
	            if(shape != null){
	            	cursorType = rmt.getRunInfo().getRunType(shape);
	            	TextRun endRun = rmt.getLeafElement(end);
	            	TextRun startRun = rmt.getLeafElement(start);
					if (startRun != null) {
						if (startRun != endRun) {
							repaintView();
							return;
						}
						if (rmt.getRunInfo().getRunLength(startRun) > 1
								&& (LayoutUtils.getLineIndex(view, start, false) != LayoutUtils.getLineIndex(view, end, true))) {
							repaintView();
							return;
						}
					}
					if (endRun != null) {
						if (rmt.getRunInfo().getRunLength(endRun) > 1
								&& (LayoutUtils.getLineIndex(view, start, false) != LayoutUtils.getLineIndex(view, end, true))) {
							repaintView();
							return;
						}
						Anchor anchorStart = LayoutUtils.getFirstAt(view, start);
						Anchor anchorEnd = LayoutUtils.getFirstAt(view, end);
						if(anchorStart != null && anchorEnd != null && anchorStart == anchorEnd) {
							if(view.getEditorType() == 8 || view.getEditorType() == 1
									|| view.getEditorType() == 2 || view.getEditorType() == 11) {
								cursorType = 0;
							}
							endItem = null;
		            		if(vertical) {
		            			cursorType = 0;
		            			Point2D.Float point = view.getCaret().getPointerLocation();
		            			startItem = LayoutUtils.findAtPosition(view, start, point.x, point.y, false, zoom);
		            			endItem = LayoutUtils.findAtPosition(view, end, point.x, point.y, true, zoom);
		            			dirtyRect = LayoutUtils.getFloatBounds(point.x, point.y, dirtyRect, view);
		            			anchorStart = LayoutUtils.findNodeAtPoint(view, point.x/zoom, point.y/zoom);
		            		}else {
		            			startItem = LayoutUtils.findAt(view, start, false);
			    				endItem = LayoutUtils.findAt(view, end, true);
		            		}
		            		if(startItem == null || endItem == null) {
		            			repaintView();
		            			return;
		            		}

							startPoint = DocumentViewUtils.mergeBorderRects(vertical,
									cursorType, startItem, tmpStart, startPoint, anchorStart);
							endPoint = DocumentViewUtils.mergeBorderRects(vertical,
									cursorType, endItem, tmpEnd, endPoint, anchorStart);
							if(startPoint == null || endPoint == null) {
								view.safeRepaint(view.getVisibleRect());
								return;
							}
		            		if(cursorType == 0 || cursorType == 4) {
		            			tmpRect.x = 0;
								tmpRect.y = (int)((startPoint.y - 3) * zoom);
								tmpRect.width = view.getWidth();
								tmpRect.height = (int)((Math.abs(endPoint.y - startPoint.y) + endPoint.getHeight() + 6) * zoom);
		            		} else if(cursorType == 2) {
		            			tmpRect.x = (int)((startPoint.x - 3) * zoom);
								tmpRect.y = 0;
								tmpRect.width = (int)((Math.abs(endPoint.x - startPoint.x) + endPoint.getWidth() + 6) * zoom);
								tmpRect.height = view.getHeight();
		            		} else {
		            			tmpRect.y = 0;
								tmpRect.x = (int)((endPoint.x - 3) * zoom);
								tmpRect.width = (int)((Math.abs(startPoint.x - endPoint.x) + startPoint.getWidth() + 6) * zoom);
								tmpRect.height = view.getHeight();
	            			}
		            		view.safeRepaint(tmpRect);
		            		return;
						}
						repaintView();
						return;
					}
					repaintView();
					return;
	            }
				repaintView();
	            return;
        	} else{
        		if(EditorHelper.isGroupG(view.getEditorType())) {
        			ISolidObject solidObject = solidElement.getSolidObject();
        			if(ObjectRenderUtil.isLinked(solidObject)) {
        				repaintView();
        			} else {
	        			Rectangle2D rect = ShapeLayoutUtil.getObjectBoundsOnPage(view, solidObject,
	        					view.getCaret().getPointerLocation());
	        			view.repaintRegion((int) rect.getX(), (int) rect.getY(),
	        					(int) rect.getWidth(), (int) rect.getHeight());
        			}
        		} else {
        			repaintView();
        		}
        		return;
        	}
        } else {
        	repaintView();
        }
        return;
    }
    
    @Override
    public void setCaretMode(byte caretType){
        caretMode = caretType;
    }
    
    @Override
    public void resetAnchors() {
        selectionBase = -1;
        limit = Long.MAX_VALUE;
    }
    
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    @Override
    public Rectangle getMarkRect() {
    	return markRect;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    @Override
    public void setXorMode(boolean xorMode) {
        this.xorMode = xorMode;
    }
    
    public boolean isXorMode() {
        return xorMode;
    }
    
    @Override
    public void setTrimEnds(boolean trimEnds) {
        this.trimEnds = trimEnds;
    } 
    
    public boolean isTrimEnds() {
        return trimEnds;
    }
    
    
    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    public boolean isLocked() {
        return locked;
    }
    
	@Override
	public Color getHighlight() {
		return null;
	}
	
	
	@Override
	public void setHighlight(Color hl) {
	}
    
    protected void repaintView() {
        view.repaint();
    }
    
    protected void refreshView() {
        view.refreshAll();
    }

	@Override
	public void paintSegment(Graphics g, long spos, long epos, LayoutNode model,
			int tabCount, float screenX, float screenY, float zoom, int side) {
		// do nothing
	}

	@Override
	public void dispose() {
        Toolkit.getDefaultToolkit().removePropertyChangeListener("win.item.highlightColor", this);
        view = null;
        ranges = null;
		selections = null;
		tmpRect = null;
		selectionColor = null;
		outlineColor = null;
		startPoint = null;
		endPoint = null;
		tmpStart = null;
		tmpEnd = null;
		startItem = null;
		endItem = null;
		selectionPositions = null;
		dirtyRect = null;
		prevSelections = null;
		markRect = null;
        intRanges = null;
	}

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        String prop = ev.getPropertyName();
        if(prop == null)
            return;

        if(prop.equals("win.item.highlightColor") && followHighlight)
            updateSelectionColor(UIConstants.SELECTED_BACKCOLOR, true);
    }
    
}
