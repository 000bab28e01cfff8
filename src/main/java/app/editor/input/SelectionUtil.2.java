package app.editor.input;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import game.commonkit.ShapeObjectUtils;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.editor.view.CommentUtils;
import app.editor.view.comment.CommentManager;
import app.editor.view.pagetext.PageLabels;
import app.field.core.FieldUtils;
import app.shape.edit.BarcodeUtils;
import app.text.core.caret.TextCaret;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.text.row.render.CollapsedNode;
import app.text.row.render.PageTextNode;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public final class SelectionUtil extends app.doc.util.EditorHelper {
	/** 最近一次统计得到的字数文本 */
	public static String emptyText = "";

	private static boolean pageNumberVisible;

	/** 页码后缀、节后缀及字数统计文本的缓存 */
    private static String cachedKeyA = "";
    private static String cachedKeyB = "";
    private static String cachedKeyC = "";
    private static String cachedKeyD = "";
    private static String cachedWordCountArg = "";
    private static String cachedWordCountText = "";

    /**
     * Describes the page at the top of the visible area for the current view mode. numericFallback
     * swaps a missing label, or one over seven characters, for the plain page number. withPrefix
     * returns the prefixed, numbering-formatted text instead of the raw label.
     */
    private static String describePosition(app.doc.util.TextEditor editor, boolean numericFallback, boolean withPrefix) {
        app.geom.render.LayoutNode node;
        app.doc.model.DocumentModel model;
        app.chart.style2.NumberingStyle numbering;
        app.doc.model.CellRef cellRef;
        if (editor.getViewMode() == 23) {
            int image = app.doc.Edits.findImageIndex(editor, (int) (editor.getVisibleRect().y / editor.getZoom()));
            // A lookup result of 0 is shown as page 1, so the text never reads zero.
            if (image == 0) {
                image = 1;
            }
            if (withPrefix) {
                return new StringBuilder(" \u9875: ").append(image).toString();
            }
            return String.valueOf(image);
        }
        if (editor.getViewMode() == 0 || editor.getViewMode() == 25) {
            float startY = 0.0f;
            float startX = 0.0f;
            float factor = getBorderService().getScale(editor);
            if (editor.getViewMode() == 0) {
                java.awt.Rectangle visibleRect = editor.getVisibleRect();
                startX = visibleRect.x / factor;
                // The top inset is added before scaling. For example, y 200, inset 20 and scale 2
                // give a probe y of 110.
                startY = (visibleRect.y + editor.getTopInset()) / factor;
            } else if (editor.getViewMode() == 25) {
                // In mode 25 the probe starts at the top of the print base layout with x fixed at
                // 0, not at the scroll position.
                int top = getPrintBase(editor, false).getLayout().getBounds().getTop();
                startX = 0.0f;
                startY = (top + editor.getTopInset()) / factor;
            }
            app.text.layout3.Anchor anchor = app.text.layout3.LayoutUtils.findCellAt(editor, startX, startY, false);
            if (anchor != null) {
                if (withPrefix) {
                    model = editor.getDocument();
                    cellRef = model.getParagraph(anchor.getStartOffset(model)).getAttributes();
                    numbering = ((app.style2.AttrStyleManager) editor.getDocument().getStyleManager()).getNumbering(cellRef);
                    if (app.doc.util.EditorHelper.isDisabledType(editor)) {
                        // Here the screen number comes first, then the page number. Otherwise this
                        // branch gives the same formatted label as the general case.
                        if (isTableEditable(editor)) {
                            return new StringBuilder(" \u9875: ").append(anchor.getScreenNumber()).append(" ").append("\u5c4f").append(": ").append(anchor.getPageNumber()).toString();
                        }
                        return new StringBuilder(" \u9875: ").append(app.editor.view.pagetext.PageLabels.format(anchor.getPageNumber(), numbering, anchor)).toString();
                    }
                    return new StringBuilder(" \u9875: ").append(app.editor.view.pagetext.PageLabels.format(anchor.getPageNumber(), numbering, anchor)).toString();
                }
                String label = app.editor.view.pagetext.PageLabels.getLabel(anchor.getPageNumber(), anchor.getStartOffset(editor.getDocument()), editor);
                // A label longer than seven characters is replaced by the number. For example, a
                // ten-character label on page 12 shows as "12".
                if (numericFallback && (label == null || label == "" || label.length() > 7)) {
                    return String.valueOf(anchor.getPageNumber());
                }
                return label;
            }
        } else if (editor.getViewMode() == 2 || editor.getViewMode() == 1) {
            java.awt.Rectangle visibleRect = editor.getVisibleRect();
            // x is the horizontal middle of the view in unscaled pixels; only y is divided by the
            // scale. For example, x 100 and width 600 give 400.
            float startX = visibleRect.x + visibleRect.width / 2;
            float startY = (visibleRect.y + editor.getTopInset()) / getBorderService().getScale(editor);
            node = editor.getView().getRoot().getFirstChild();
            if (node != null) {
                boolean[] array = new boolean[1];
                array[0] = editor.getCaret().isAtLineEnd();
                app.text.layout3.Anchor anchor = app.text.layout3.LayoutUtils.getFirstAt(editor, node.hitTest(startX, startY, array, false));
                if (anchor != null) {
                    if (withPrefix) {
                        model = editor.getDocument();
                        cellRef = model.getParagraph(anchor.getStartOffset(model)).getAttributes();
                        numbering = ((app.style2.AttrStyleManager) editor.getDocument().getStyleManager()).getNumbering(cellRef);
                        return new StringBuilder(" \u9875: ").append(app.editor.view.pagetext.PageLabels.format(anchor.getPageNumber(), numbering, anchor)).toString();
                    }
                    String label = app.editor.view.pagetext.PageLabels.getLabel(anchor.getPageNumber(), anchor.getStartOffset(editor.getDocument()), editor);
                    if (numericFallback && (label == null || label == "" || label.length() > 7)) {
                        return String.valueOf(anchor.getPageNumber());
                    }
                    return label;
                }
            }
        } else if (editor.getHostEditor() != null) {
            // For a hosted editor, the outer editor's view and layout are probed, so the page is
            // the one shown in the host. y here has no top inset added.
            java.awt.Rectangle visibleRect = app.doc.util.EditorHelper.findOuterEditor(editor).getVisibleRect();
            float startX = visibleRect.x;
            float startY = visibleRect.y / getBorderService().getScale(editor);
            app.text.layout3.Anchor anchor = app.text.layout3.LayoutUtils.findNodeAtPoint(app.doc.util.EditorHelper.findOuterEditor(editor), startX, startY);
            if (anchor != null) {
                if (withPrefix) {
                    model = editor.getDocument();
                    cellRef = model.getParagraph(anchor.getStartOffset(model)).getAttributes();
                    numbering = ((app.style2.AttrStyleManager) editor.getDocument().getStyleManager()).getNumbering(cellRef);
                    return app.editor.view.pagetext.PageLabels.format(anchor.getPageNumber(), numbering, anchor);
                }
                String text = app.editor.view.pagetext.PageLabels.getLabel(anchor.getPageNumber(), anchor.getStartOffset(editor.getDocument()), editor);
                if (numericFallback && (text == null || text == "" || text.length() > 7)) {
                    return String.valueOf(anchor.getPageNumber());
                }
                return text;
            }
        }

        // When no anchor is found, or the mode has no branch, the label of page 1 at offset 0 is
        // returned.
        return app.editor.view.pagetext.PageLabels.getLabel(1, 0L, editor);
    }

    /**
     * 根据编辑器的offset获取节点label
     */
    public static String pageLabelAt(TextEditor editor, long offset) {
		long eid = app.style2.TextEditUtil.getRegion(offset);
		// In these two regions, the node is found from the caret's cell point scaled down by zoom
		// rather than from the offset. labelOffset is set to the node's start as a side effect.
		if(eid == 1152921504606846976L || eid == 2305843009213693952L){
			Point2D.Float point2 = editor.getCaret().getCellPoint();
			if(point2 != null){
				float x = point2.x/editor.getZoom();
				float y = point2.y/editor.getZoom();
				Anchor node = LayoutUtils.findNodeAtPoint(editor, x, y);
				if(node != null){
					labelOffset = node.getStartOffset(node.getModel());
					String label = PageLabels.getLabel(node.getPageNumber(), node.getStartOffset(editor.getDocument()), editor);
					if(label == null || label == ""|| label.length() > 7)
		            	return String.valueOf(node.getPageNumber());
					return label;
				}
			}
		}else{
			TextCaret caret = editor.getCaret();
			boolean truncate = caret.isAtLineEnd();
			// When the style index at the caret start is 5, the line-end flag is dropped before
			// the offset lookup.
			int page = getStyleIndex(caret.getStart());
	    	if(page == 5)
	    		truncate = false;
			Anchor node = LayoutUtils.getNodeAtOffset(editor, offset, truncate);
	    	if (node != null) {
	    		labelOffset = node.getStartOffset(node.getModel());
		    	String label = PageLabels.getLabel(node.getPageNumber(), node.getStartOffset(editor.getDocument()), editor);
		    	if(label == null || label == "" || label.length() > 7)
	            	return String.valueOf(node.getPageNumber());
	            return label;
	    	}
		}
		
    	// If no node is found, the top of the view is described, with numeric fallback and no
    	// prefix.
    	return describePosition(editor, true, false);
    }

    /**
     * 获取视窗左上角所在的页面
     */
    public static int getPageNumber2(TextEditor editor){
    	switch(editor.getViewMode()){
    	case 0:
    	{
    		Rectangle rect = editor.getVisibleRect();
        	float startX = rect.x;
        	float startY = (rect.y + editor.getTopInset()) / getBorderService().getScale(editor);
        	Anchor node = LayoutUtils.findNodeAtPoint(editor, startX, startY);
        	if (node != null) {
        		// A section index of -1 gives the zero-based page index plus one; otherwise the
        		// numbered page is returned.
        		if(editor.getFrame().getSection().index == -1){
        			return node.getPageIndex() + 1;
        		}else{
        			return node.getPageNumber();
        		}
        	}
    	}
    	break;
    	case 2:
    	case 1:
    	{
    		Rectangle rect = editor.getVisibleRect();
        	float startX = rect.x;
        	float startY = (rect.y + editor.getTopInset()) / getBorderService().getScale(editor);
        	LayoutNode node = editor.getView().getRoot().getFirstChild();
        	if(node != null){
        		boolean[] link = new boolean[1];
        		link[0] = editor.getCaret().isAtLineEnd();
        		LayoutNode target = node.hitTest(startX, startY, link, false);
        		Anchor anchor = LayoutUtils.getFirstAt(editor, target);
        		if(anchor != null){
        			return anchor.getPageNumber();
        		}
        	}
    	}
    	break;
    	default:
    		if(editor.getHostEditor() != null){
    			Rectangle rect = EditorHelper.findOuterEditor(editor).getVisibleRect();
    			float startX = rect.x;
    			float startY = (rect.y + editor.getTopInset()) / getBorderService().getScale(editor);
    			Anchor node = LayoutUtils.findNodeAtPoint(EditorHelper.findOuterEditor(editor), startX, startY);
    			if(node != null){
    				return node.getPageNumber();
    			}
    		}
    	}
    	// Returned when nothing is hit or the view mode has no branch.
    	return 1;
    }

    public static int getCurrentPageNumber(TextEditor editor) {
        return SelectionUtil.getPageNumberDelegate(editor);
    }

    private static int getRowIndex(TextEditor editor){
    	Rectangle rect = editor.getVisibleRect();
    	float startX = rect.x;
    	float startY = rect.y / getBorderService().getScale(editor);
    	LayoutNode node = editor.getView().getRoot().getFirstChild();
    	if(node.getType() == 10){
    		long offset = LayoutUtils.findNodeAtPoint(editor, startX, startY).getContentStart(editor.getDocument());
    		return editor.getDocument().getLineIndex(offset) + 1;
    	}
    	return 1;
    }

    /**
     * 返回offset处光标边界相对所在节点顶部的纵向偏移，找不到时返回0
     */
    private static int getLineOffset(TextEditor editor, long offset, boolean flag){
    	if(editor.getHostEditor() != null){
    		LayoutNode node = editor.getView().getRoot().getFirstChild();
    		if(node != null){
    			Bounds node_bounds = DrawObjectFactory.defaultInstance();
    			Bounds bound = node.getCaretBounds(offset, editor.getCaret().isAtLineEnd(), node_bounds);
    			if(bound == null){
    				return 0;
    			}
    			// For example, caret bounds at y 340 in a node at y 300 give 40.
    			int d = (int)(bound.getY() - node.getY());
    			bound.recycle();
    			return d;
    		}
    	}
    	else{
	    	long eid = app.style2.TextEditUtil.getRegion(offset);
	    	if(eid == 1152921504606846976L || eid == 2305843009213693952L){
	    		// In these regions the caret is cast to CellCaret and probed at its cell position.
	    		CellCaret caret = (CellCaret)editor.getCaret();
				Anchor anchor = LayoutUtils.findNodeAtPoint(editor, caret.getCellX(), caret.getCellY());
				if (anchor != null) {
					Bounds node_bounds = DrawObjectFactory.defaultInstance();
					Bounds bound = anchor.getCaretBounds(offset, flag?false:editor.getCaret().isAtLineEnd(), node_bounds);
					if(bound == null){
		    			return 0;
		    		}
					int d = (int)(bound.getY() - anchor.getY());
	    			bound.recycle();
	    			return d;
				}
	    	}else{
	    		boolean lastVisible = flag?false : editor.getCaret().isAtLineEnd();
	    		Anchor node = LayoutUtils.getNodeAtOffset(editor, offset,lastVisible);
				if(node != null){
					Bounds bounds = DrawObjectFactory.defaultInstance();
					Bounds bound = node.getCaretBounds(offset, flag?false:editor.getCaret().isAtLineEnd(), bounds);
	        		if(bound == null){
	        			return 0;
	        		}
		    		
		    		int d = (int)(bound.getY() - node.getY());
		    		bound.recycle();
		    		return d;
				}
	    	}
    	}
    	
    	return 0;
    }

    /**
     * Returns -1 when nothing is selected or more than one object is selected. A single barcode or
     * text content object gives its own y; any other single object gives the line offset at its
     * anchor position.
     */
    public static int getSelectedPageNumber(TextEditor editor) {
        ISolidObject[] selectedObjects = ShapeObjectUtils.toSolidArray(editor.getShapeMediator().getSelectedObjectsAndComment(0));
        if (selectedObjects == null) {
            return -1;
        }

        if ((selectedObjects.length != 1 || BarcodeUtils.getBarcode(selectedObjects[0]) == null) && !(selectedObjects[0].getDataByPointer() instanceof TextContent)) {
            if (selectedObjects.length != 1) {
                return -1;
            }

            // A barcode's owner is used when present, so the position is that of the hosting
            // object.
            ISolidObject selectedObject = BarcodeUtils.getOwner(selectedObjects[0]);
            if (selectedObject == null) {
                selectedObject = selectedObjects[0];
            }

            return getLineOffset(editor, editor.getDocument().getPositionOffset(selectedObject.getPositionID()), true);
        } else {
            return (int) selectedObjects[0].getY();
        }
    }

    /**
     * 获取offset之前所占用的行数
     */
    public static int countRowsAt(TextEditor editor, long offset, boolean flag){
    	return countVisibleRows(editor, offset, flag, flag?false : editor.getCaret().isAtLineEnd());
    }

    /**
     * 获取一句话之前所占用的行数，结果至少为1
     */
    public static int countVisibleRows(TextEditor editor, long offset, boolean flag, boolean lastVisible) {
    	int lines = 0;
    	boolean breakIt = false;

    	if(EditorHelper.getAttrManager().getContainerStyle(editor.getDocument(), 10) != null){
            LayoutNode node = LayoutUtils.getNodeAtOffset(editor, offset, lastVisible);
            if(node != null){
            	for(LayoutNode row = node.getFirstChild();row != null;row =  row.getNextSibling()){
            		LayoutNode line = row.getFirstChild();
            		while(line != null){
            			if(!line.contains(offset, lastVisible)){
            				int type = line.getType();
                			if(type == 4){
                    			lines += ((PageTextNode)line).getLineCount();
                        	}else if(type == 28){
                        		lines += ((CollapsedNode)line).getLineCount();
                    		}else if(type == 3){
                    			lines += line.getRowCount();
                    			LayoutNode nNode = line.getFirstChild();
                    			// A type 3 line whose first child holds no text has one row
                    			// removed from its count.
                    			if(nNode != null && nNode.getStartOffset(editor.getDocument()) == nNode.getEndOffset(editor.getDocument())){
                    				lines--;
                    			}
                    		}else if(type == 66){
    	                    	// Negative row spans count as zero.
    	                    	lines += Math.max(0, ((LayoutElement)line).getRowSpan());
    	                    }else if(type == 25){
    	                    	lines++;
    	                    }
            				line = line.getNextSibling();
            				continue;
            			}

            			LayoutNode fst = line.getFirstChild();
            			if(fst != null){
            				if(fst.getType() != 4 && fst.getType() != 28 && fst.getType() != 29 && fst.getType() != 3){
            					DocumentModel model = editor.getDocument();
            					for(; fst != null; fst = fst.getNextSibling()){
            						// Children of type 2 and empty children add no row.
            						if(fst.getType() != 2 && fst.getStartOffset(model) != fst.getEndOffset(model)){
            							lines++;
            						}
            						if(fst.contains(offset, lastVisible)){
            							breakIt = true;
            							break;
            						}
            					}
            					// Running past the last child ends the whole walk.
            					if(fst == null) breakIt = true;
            					if(breakIt) break;
            					continue;
            				}
            				// A first child of type 4, 28, 29 or 3 is descended into and tested
            				// again.
            				line = fst;
            				continue;
            			}
            			if(line.getType() == 24 || line.getType() == 25){
            				lines++;
            			}
            			break;
            		}
            		
            		if(breakIt) break;
            	}
            }
    	}
    	
    	// Zero is reported as 1, so the result is at least 1.
    	return lines == 0 ? 1 : lines;
    }
    
    /**
     * 获取行号显示文本，行号为负时只显示单位
     */
    private static String formatLineCountText(int lineNumber){
    	String text = null;
    	// A negative number gives the unit text alone.
    	if(lineNumber < 0){
    		text = concat2("  ", "\u884c");
    	}
    	else{
    		text = concatMixed(" ", lineNumber, " ", "\u884c");
    	}
    	
    	return text;
    }

    /**
     * 获取offset在所在行中的列号（从1开始）
     */
    public static int countCharsBefore(TextEditor editor, long offset, boolean lastVisible) {
		int lines = 1;
		// A true argument forces the line-end flag off; otherwise the caret's line-end flag is
		// used.
		lastVisible =  lastVisible?false : editor.getCaret().isAtLineEnd();
		DocumentModel model = editor.getDocument();
		if(editor.getFieldContext() != null){
			// If the character before offset, within its range, is a field mark, the line-end flag
			// is turned off.
			if(offset - 1 >= RangeUtils.getStartOffset(model, offset) && (FieldUtils.isFieldMark(model, offset - 1))){
				lastVisible = false;
			}
		}
		LayoutNode parent = LayoutUtils.findAt(editor, offset, lastVisible);
		LayoutNode end = null;
		if(parent != null) end = parent.getFirstChild();
        while(end != null){
            long counts = end.getStartOffset(model);
            long endOffset = end.getEndOffset(model);
            int types = end.getType();
            // Type 72 children add no characters.
            if(types == 72){
            	end = end.getNextSibling();
            	continue;
            }
            // Counting starts at 1. For example, children 0 to 5 and 5 to 12 with offset 8 give 1
            // + 5 + 3 = 9.
            if(endOffset < offset){
            	lines += endOffset - counts;
            }else if(counts <= offset && offset <= endOffset){
            	lines += offset - counts;
            }
            end = end.getNextSibling();
        }
        
        if(parent != null){
        	LayoutNode anchor = LayoutUtils.findAt(editor, RangeUtils.getStartOffset(model, offset), false);
        	// On the first line of the range holding offset, when a comment is active, its extra
        	// lines (count minus one) are subtracted.
        	if(parent == anchor){
        		IShapeMediator mediator = editor.getShapeMediator();
        		if(mediator != null && CommentUtils.hasComments(editor.getDocument(), -1L)){
        			ISolidObject selectedShape = ((CommentManager)editor.getDocument().getHandler(3)).getActiveComment(editor);
        			if(selectedShape != null){
        				lines -= ((TextContent)selectedShape.getDataByPointer()).getLineCount() - 1;
        			}
        		}
        	}
        }
        
        return lines;
	}
    
    /**
     * 获取列显示文本
     */
    private static String formatColumnCountText(int columnNumber){
    	String text = null;
    	if(columnNumber < 0){
    		text = concat2("  ", "\u5217   ");
    	}
    	else{
    		text = concatMixed(" ", columnNumber, " ", "\u5217   ");
    	}
    	return text;
    }

    /**
     * 获取《打印预览: 第 N 页  共 M 页》中的文字
     */
    public static String formatPrintPreviewText(int index,int counts){
    	String indexStr = concatStrIntStr("\u7b2c" + " ", index,  concat2( " ", "\u9875"));
    	String countStr = concatStrIntStr("  \u5171" + " ", counts,concat2( " ", "\u9875"));
    	
    	return concat3( "\u6253\u5370\u9884\u89c8: ", indexStr, countStr);
    }

    /**
     * 获取打印页面状态条中的页号文字
     */
    public static String formatPrintPageText(int index, int counts){
        return concat4("\u6253\u5370:  ", "\u9875",  "  ", concatIntWrapped(index,  " / ", counts));
    }

    public static void requestRepaint(TextEditor textEditor){
    	textEditor.setNeedRepaint(true);
    }
    
    /**
     * 默认返回当前所在的页码
     */
    public static String describeCurrentPage(TextEditor editor) {
		
		return describePosition(editor, false, true);
	}

	/**
     * @param suffix 页码
     * @return 带“页”单位的页码文本，参数不变时返回缓存
     */
    private static String pageSuffixFor(AppContext2 purchId, String suffix){
    	if(getDocumentPanel(purchId) == null){
    		return "";
    	}
    	if(cachedKeyA == null){
    		cachedKeyA = "";
    	}
    	if(cachedKeyB == null){
    		cachedKeyB = "";
    	}
    	
    	if(!cachedKeyA.equals(suffix)){
    		cachedKeyA = suffix;
    		cachedKeyB = concat4(" ", cachedKeyA, 
    				" ", "\u9875");
    	}
    	
    	return cachedKeyB;
	}
	
	private static String sectionSuffixFor(AppContext2 purchId, String suffix){
		if(getDocumentPanel(purchId) == null){
			return "";
		}
		if(cachedKeyC == null){
    		cachedKeyC = "";
    	}
    	if(cachedKeyD == null){
    		cachedKeyD = "";
    	}
    	
    	if(!cachedKeyC.equals(suffix)){
    		cachedKeyC = suffix;
    		cachedKeyD = concat4(" ", cachedKeyC, 
    				" ", "\u8282");
    	}
    	
    	return cachedKeyD;
	}
    
	/**
	 * 获取《字数: 选中数/总数》文本，未选择时不显示"/"
	 */
    public static String wordCountText(AppContext2 purchId, String countStr, TextEditor editor){
    	if(cachedWordCountArg == null){
    		cachedWordCountArg = "";
    	}
    	if(cachedWordCountText == null){
    		cachedWordCountText = "";
    	}
    	// With no editor, the last built text is returned unchanged.
    	if(editor == null) {
			return cachedWordCountText;
		}
    	String total = "";
    	int outerObjCount;
    	boolean flag = editor.getDocument().getStyleManager().isShowTotal((CellRef)editor.getDocument());
    	total = app.quaverio.WordCounter.getSelectionCount(editor).toString();
    	// The selection count is parsed from its string form, so a non-numeric value throws
    	// NumberFormatException before any cache is touched.
    	outerObjCount = Integer.parseInt(total);
    	long start = editor.getCaret().getStart();
    	long end = editor.getCaret().getEnd();
    	int textRanges = getStyleIndex(start);
    	// If the caller's count and the selection count both match the previous call, the cached
    	// text is returned and nothing is rebuilt.
    	if(SelectionUtil.cachedWordCountArg.equals(countStr) && total.equals(emptyText)) {
    		return cachedWordCountText;
    	}
    	boolean temp = false;
		IShapeMediator mediator = editor.getShapeMediator();
		if(mediator != null){
			ISolidObject[] solid = mediator.getSelectedObjects();
			// temp becomes true only when exactly one object is selected and it is text content
			// not in editing mode.
			if(solid != null && solid.length > 0 && solid.length == 1){
				SolidContentInterface target = solid[0].getDataByPointer();
				if(target instanceof TextContent){
					if(!((TextContent)target).isEditing()){
						temp = true;
					}
				}
			}
		}
    	
    	// emptyText keeps the last selection count, and cachedWordCountArg keeps the last
    	// countStr; the next call compares against both.
    	emptyText = total;
    	SelectionUtil.cachedWordCountArg = countStr;
    	String text = "";
    	// A selection in region 0 shows "selected/total", unless the total text is "0", in which
    	// case only the selection count is shown.
    	if(start != end && textRanges == 0 && outerObjCount != 0 && !temp){
    		if(!SelectionUtil.cachedWordCountArg.equals("0") && (!temp || flag))
    			text = concat4("\u5b57\u6570:", total, "/", SelectionUtil.cachedWordCountArg);
    		else
    			text = concat2("\u5b57\u6570:", total);
    	}else if(((start != end && textRanges != 0) || temp) && outerObjCount != 0){
    		if(flag)
    			text = concat4("\u5b57\u6570:", total, "/", SelectionUtil.cachedWordCountArg);
    		else 
    			text = concat3("\u5b57\u6570:", " ",  total);
    	}else{
    	    // With no selection, or a zero selection count, only the countStr passed in is shown.
    	    text = concat3("\u5b57\u6570:", " ",  SelectionUtil.cachedWordCountArg);
    	}
    	
    	cachedWordCountText = text;
    	
    	return text;
    }

    /**
     * 获取当前页号
     */
    private static int getPageNumberDelegate(TextEditor textEditor) {
        return getPageNumber2(textEditor);
    }

    public static void applyColorToRange(TextEditor textEditor) {
        // The edit is bracketed so the attribute change is made as one edit, and the caret is
        // refreshed afterwards to show the new attributes.
        textEditor.beginEdit();
        DocumentModel model = textEditor.getDocument();
        CellFormat format = model.getStyleManager();
        Color color = textEditor.getFormatState().getColor();

        long startPos = textEditor.getSelectionStart();
        long endPos = textEditor.getSelectionEnd();

        boolean isSame = true;
        long pos = startPos;

        // The walk starts at the leaf holding startPos and stops at the first leaf whose
        // background differs. With an empty selection, only that leaf is examined and the
        // attributes are set over length zero.
        Color currentColor = format.getBackground(model.getLeaf(pos).getAttributes());
        Color lastColor;
        while (true) {
            lastColor = currentColor;
            pos = model.nextLeafOffset(pos);
            if (pos >= endPos) {
                break;
            }
            Color nextColor = format.getBackground(model.getLeaf(pos).getAttributes());
            if (currentColor != nextColor) {
                isSame = false;
                break;
            }
            if (currentColor != null && nextColor != null && !currentColor.equals(nextColor)) {
                isSame = false;
                break;
            }
            currentColor = nextColor;
        }

        // The background toggles: if the whole range already has exactly the current format
        // colour, it is cleared to null; in every other case the current colour is applied.
        Color targetColor;
        if (!isSame) {
            targetColor = color;
        } else if (lastColor != null) {
            if (lastColor.equals(color)) {
                targetColor = null;
            } else {
                targetColor = color;
            }
        } else {
            targetColor = color;
        }

        AttributeSet2 attributes = new AttributeSet2();
        format.setBackground(attributes, targetColor);
        model.setAttributes(startPos, endPos - startPos, attributes);

        textEditor.endEdit();
        textEditor.getCaret().refresh();
    }

	public static sheet.edit.ActionList createRangeView(TextEditor editor, long[] range, boolean replace) {
		// The range array is replaced by its expanded form before formatting is pasted over it.
		range = app.contentcontrol.ContentControls.expandRangesForDocument(editor, range, false);
    	return pasteFormat(editor, range, replace, true);
	}
}
