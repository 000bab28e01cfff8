package app.editor.input;
import emo.eiobeans.EIOComboBox;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import sun.java2d.SunGraphics2D;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.ComponentState;
import app.text.run.CharStyle;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.PGTableUtil;
import app.barcode.ShapeLayoutUtil;
import app.chart.style.PlaySettings;
import app.contentcontrol.ContentControls;
import app.link.PasteLinkUtil;
import app.shape.edit.ShapeController;
import app.style2.CellLookup;
import app.text.layout3.LayoutUtils;
import app.text.layout3.Anchor;
import app.editor.layout.NoteLayoutNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.view.control.ControlEditor;
import g.a9.a.menu.ScrollViewport;
import app.core.text.api.SpellStatusSink;
import app.core.text.api.DocumentElement;
import app.core.text.model.DocumentModel;
import app.core.text.model.TextRun;
import app.core.text.model.CellRef;
import app.core.text.layout.LayoutNode;
import app.core.text.layout.LevelMargins;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.system.AppContext2;
import emo.commonkit.font.FontConfig;
import emo.file.print.PageSetup;

/**
 * 文档视图工具类
 * 
 */
public final class DocumentViewUtils extends EditorHelper {

    /** 是否启用调试模式，控制异常信息的输出 */
    private static boolean debugEnabled = false;

    private static boolean autoScroll = true;

    public static void markOutOfView(TextEditor editor) {
        Rectangle rectangle = editor.getVisibleRect();
        Rectangle rectangle1 = editor.modelToView(editor.getSelectionStart(), false);
        if (rectangle == null || rectangle1 == null) {
            return;
        }

        if (rectangle.getY() + rectangle.getHeight() < rectangle1.getY()
                || rectangle1.getY() + rectangle1.getHeight() < rectangle.getY()) {
            editor.getCaret().setNeedsScroll(true);
        }
    }

    public static int countBlocks(TextEditor editor, long[] ranges) {
        if ((editor == null) || (ranges == null))
            return -1;
        if ((editor.getContext().getDocumentKind() != 1) && (editor.getContext().getDocumentKind() != 3))
            return -1;
        DocumentModel document = editor.getDocument();
        int count = 0;
        CellCursor cursor = null;
        for (int i = 1; i <= ranges[0]; ++i) {
            long start = ranges[2 * i];
            long end = ranges[2 * i + 1];
            CellCursor.release(cursor);
            CellCursor current = document.cursorAt(start);
            cursor = current;
            while ((current != null) && (current.getStart() < end)) {
                ++count;
                current = current.next();
                // keep the last valid cursor so it can be released
                if (current != null)
                    cursor = current;
            }
        }

        CellCursor.release(cursor);
        return count;
    }

    public static void refreshObjectBox(ISolidObject iSolidObject, ShapeController shapeController) {
        if (shapeController != null) {
            shapeController.getView().recalcTextBox(iSolidObject, 1);
        }
        
    }

    public static void resetDisplayMode(TextEditor teScrollView) {
        try {
            if( !EditorHelper.isGroupG(teScrollView.getViewMode()) )
                return;
            SpellStatusSink baseHandler = teScrollView.getSpellStatusSink();
            if(baseHandler != null && baseHandler.getStatus() != null) {
                ComponentState s = baseHandler.getState();
                if(s != null && s.getKind() == 1) {
                    int tableState = PGTableUtil.getTableState(teScrollView.getContext());
                    if( tableState != 1 && tableState != 2 ) {
                        teScrollView.setDisplayFlag(false);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void triggerRelayout(TextEditor editor) {
        if( editor.getDocument().isLayoutPending() && editor.getDocument().getLayoutState() == 3 ) {
            editor.getLayoutManager().relayout(editor, 2);
        }
    }

    public static long[] expandRangeToBoundaries(TextEditor editor, long[] range) {
    	range = ActionTarget.normalizeRange(editor, range, editor.getCaret().getSelectionMode());
    	
        DocumentModel headerFooterHandler = editor.getDocument();
        long start = range[0];
        long end = range[1];
        TextRun startRun = headerFooterHandler.getRunAt(start);
        TextRun endRun = headerFooterHandler.getRunAt(end);
        if(startRun != null && endRun != null){
            CellFormat sis = headerFooterHandler.getFormat();
            CellRef startTag = startRun.getAttributes();
            CellRef endTag = endRun.getAttributes();
            if(sis.getField(startTag) != null && startRun.getLength(headerFooterHandler) > 1){
                if(start > headerFooterHandler.getRunStart(start) && start < headerFooterHandler.getRunEnd(start))
                    start = headerFooterHandler.getRunStart(start);
            }
            if(sis.getField(endTag) != null && endRun.getLength(headerFooterHandler) > 1){
                if(end > headerFooterHandler.getRunStart(end) && end < headerFooterHandler.getRunEnd(end))
                    end = headerFooterHandler.getRunEnd(end);
            }
            if((sis.isHidden(startTag) || sis.getLinkCount(startTag) > 0) && (start > headerFooterHandler.getRunStart(start) && start < headerFooterHandler.getRunEnd(start)))
                start = headerFooterHandler.getRunStart(start);
            if((sis.isHidden(endTag) || sis.getLinkCount(endTag) > 0) && (end > headerFooterHandler.getRunStart(end) && end < headerFooterHandler.getRunEnd(end)))
                end = headerFooterHandler.getRunEnd(end);    
        }
        range[0] = start;
        range[1] = end;
        return range;
    }

    public static long snapLeftToSegment(DocumentModel documentModel, long textHandler)
    {
        TextRun run = documentModel.getSegmentAt(textHandler);
        if(run == null)
            return textHandler;
        long segStart = run.getStart(documentModel);
        if(textHandler == segStart)
            return textHandler;
        if(isRangeUniform(documentModel, segStart, textHandler))
            return segStart;
        return textHandler;
    }

    public static long snapBackToSegment(DocumentModel 
    		documentModel, long layoutNode)
    {
        TextRun run = documentModel.getSegmentAt(layoutNode);
        if(run == null)
            return layoutNode;
        long segEnd = run.getStart(documentModel);
        if(layoutNode == segEnd)
            return layoutNode;
        if(isRangeUniform(documentModel, segEnd, layoutNode))
            return segEnd;
        return layoutNode;
    }

    public static boolean isRangeUniform(DocumentModel documentModel, long start, long end)
    {
        if (start >= end)
        {
            return false;
        }
        CellFormat formatAttrs = documentModel.getFormat();
        long curPos = start;
        CharStyle checkXStyle = new CharStyle();
        formatAttrs.fillDefaultStyle((CellRef)documentModel, checkXStyle);
        while (curPos < end)
        {
            TextRun run = documentModel.getRunAt(curPos);
            if (run == null || !formatAttrs.matchesStyle(run.getAttributes(), checkXStyle, true))
            {
                return false;
            }
            curPos = documentModel.getRunEnd(curPos);
        }
        return true;
    }

    public static long[] getSelectionBounds(TextEditor teScrollView)
    {
        long start = teScrollView.getSelectionStart();
        long end = teScrollView.getSelectionEnd();
        long[] range = ((FrameEdge)teScrollView.getCaret()).getFrameRange();
        DocumentModel documentModel = teScrollView.getDocument();
        boolean boxSelection = range != null && BorderResolver.getSelectionType(documentModel, null, range[0], range[1] - 1L) == 4;
        if (boxSelection)
        {
            ShapeNode pageLayoutManager = BorderResolver.getShapeNode(documentModel, teScrollView.getViewContext());
            if(pageLayoutManager != null) {
                PageLayout pageLayoutHandler = pageLayoutManager.findLayout(range[0], documentModel);
                if(pageLayoutHandler != null) {
                    start = range[0];
                    end = pageLayoutHandler.getEnd();
                }
            }
        }
        return new long[]{start, end};
    }

    public static boolean hasDocumentFlag(TextEditor editor) {
        DocumentModel model = editor.getDocument();
        DoorData doors = model.getDoorData();
        boolean hasChanged = doors.getCount(91) > 0;
        if(PasteLinkUtil.hasPasteSource(model, 9)
                || hasChanged){
            return true;
        }else{
            return false;
        }
    }

    public static boolean hasListItems(DocumentModel idoc) {
        ArrayList list = idoc.getListItems();
        if(list != null){
            if(list.size() > 0){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

	public static void refreshVisibleArea(DocumentElement de) {
		updateVisibleArea(de, false);
	}

	public static void updateVisibleArea(DocumentElement de, boolean bool) {
		if(de instanceof TextEditor){
        	Rectangle r = ((TextEditor) de).getVisibleRect();
        	if(r != null){
        		setCursorPositionChecked((TextEditor) de, r.x + r.width, r.y + r.height,
        				bool);
        	}
        }
	}
	
	public static String getTextInRange(TextEditor editor, long start, long end, boolean includeHidden)
    {
        DocumentModel documentModel = editor.getDocument();
        if (includeHidden)
        {
            return documentModel.getText(start, end - start);
        }
        TextRun run = Searcher.findRevision(documentModel, start, end);

        if (run != null)
        {
            StringBuffer strBuffer = new StringBuffer();
            byte type = run.getRevisionType(documentModel);
            if (type == 2)
            {
                appendTextRange(strBuffer, run, documentModel, includeHidden, start, end);
            }
            else if (type == 1)
            {
                long pos = run.indexOf(documentModel, start);
                long endPos = run.indexOf(documentModel, end);
                while (pos <= endPos)
                {
                    appendTextRange(strBuffer, run, documentModel, includeHidden, start, end);
                    pos = run.nextIndex(documentModel, pos);
                }
            }
            else if (type == 0){
                return "";
            }
            return strBuffer.toString();
        }
        return "";
    }

    private static void appendTextRange(StringBuffer sb, TextRun run, DocumentModel documentModel, boolean includeHidden, long start, long end){

        start = Math.max(start, run.getStart(documentModel));
        end = Math.min(end, run.getEnd(documentModel));
        long pos = run.indexOf(documentModel, start);
        long endPos = run.indexOf(documentModel, end);
        while (pos <= endPos)
        {
            TextRun em = run.getChild(documentModel, pos);
            if (includeHidden || em.getRevisionType(documentModel) != 0)
            {
                long emStart = em.getStart(documentModel);
                if (start > emStart) {
                    emStart = start;
                }
                long emEnd = em.getEnd(documentModel);
                if (end < emEnd) {
                    emEnd = end;
                }
                sb.append(documentModel.getText(emStart, emEnd - emStart));
            }
            pos = run.nextIndex(documentModel, pos);
        }
    }

    public static Object findMacroByName(TextEditor teScrollView, String name) {
        DoorData doors = teScrollView.getDocument().getDoorData();
        int size = CellLookup.getCount(doors, 49);
        for(int i = size - 1; i >= 0 ; i --){
            ISolidObject obj = (ISolidObject) CellLookup.getObject(doors, 49, i);
            if(obj != null && obj.getObjectType() == 8){
                if(((MacroComponentContainer)obj.getDataByPointer()).getComponent().getName().equals(name)){
                    return ((MacroComponentContainer)obj.getDataByPointer()).getComponent();
                }
            }
        }
        return null;
    }

    public static void removeMacroByName(TextEditor teScrollView, String name) {
        DoorData doors = teScrollView.getDocument().getDoorData();
        int size = CellLookup.getCount(doors, 49);
        for(int i = 0; i < size; i ++){
            ISolidObject obj = (ISolidObject) CellLookup.getObject(doors, 49, i);
            if(obj != null && obj.getObjectType() == 8){
                if(((MacroComponentContainer)obj.getDataByPointer()).getComponent().getName().equals(name)){
                    DocumentModel idoc = teScrollView.getDocument();
                    long id = idoc.getOffsetOfPosition(obj.getPositionID());
                    teScrollView.removeRangeCore(id, 1, true, true, false);
                    int pos = idoc.getMarkers().addMarker(id, false);
                    ContentControls.removeAt(
                            idoc, id);

                    id = idoc.getMarkers().getMarkerPosition(pos);
                    idoc.getMarkers().removeMarker(pos);
                    teScrollView.getCaret().setPosition(id);
                    teScrollView.refreshView();
                }
            }
        }
    }

    public static EIOComboBox findComboBoxByName(TextEditor ITextContainer, String name) {
        DoorData doors = ITextContainer.getDocument().getDoorData();
        int size = CellLookup.getCount(doors, 49);
        for(int i = 0; i < size; i ++){
            ISolidObject obj = (ISolidObject) CellLookup.getObject(doors, 49, i);
            if(obj != null 
                    && obj.getObjectType() == 8
                    && (((ControlEditor) obj.getDataByPointer()).getState() == 6)){
                if(((MacroComponentContainer)obj.getDataByPointer()).getComponent().getName().equals(name)){
                    return (EIOComboBox) ((MacroComponentContainer) obj.getDataByPointer()).getComponent();
                }
            }
        }
        return null;
    }

    public static void setFlagForDocument(AppContext2 desktopPane, boolean flag) {
        if(desktopPane == null){
            return;
        }
        Document2[] docs = desktopPane.getWorkspace().getDocuments();
        if (docs == null) return;
        Vector books = new Vector();
        
        for (int i = 0; i < docs.length; ++i) {
            Vector blocks = docs[i].getBlocks();
            int size = blocks.size();
            DoorData[] documents = new DoorData[size];
            int count = 0;
            for (int j = 0; j < size; ++j) {
                DoorData book = (DoorData) blocks.get(j);
                if (book.getType() == 1)
                {
                    documents[count++] = book;
                }
            }
            for (int j = 0; j < count; ++j) {
                DocumentModel idoc = getNavigationService().getDocumentFor(documents[j]);
                books.add(getNavigationService().getEditorFor(idoc));
            }
        }
        for(int i = 0; i < books.size(); i ++){
            getViewFlagMap().put((TextEditor)books.get(i), flag);
        }
    }

    private static HashMap cache = new HashMap();

    private static HashMap getViewFlagMap(){
        if(cache == null){
            cache = new HashMap();
        }
        return cache;
    }

    public static void setViewFlag(TextEditor teScrollView, boolean flag){
        getViewFlagMap().put(teScrollView, flag);
    }

    public static boolean getViewFlag(TextEditor teScrollView){
        Boolean b = (Boolean)getViewFlagMap().get(teScrollView);
        if(b == null){
            return true;
        }else{
            return b.booleanValue();
        }
    }

    public static boolean isPositionVisible(long textHandler, TextEditor teScrollView){
        if(teScrollView == null)
            return false;
        return isVisibleAt(textHandler, teScrollView.getDocument());
    }

    public static boolean isVisibleAt(long textHandler, DocumentModel documentModel){
        if(documentModel == null)
            return false;
        if(documentModel.isLocked()){
            return true;
        }
        if(isLeadingRangeClear(documentModel, textHandler)){
            return false;
        }else{
            return true;
        }
    }

    public static boolean isLeadingRangeClear(DocumentModel documentModel, long textHandler){
        long segStart = documentModel.getSectionStart(textHandler);
        if(segStart != 0)
            return false;
        CellFormat cf = documentModel.getFormat();
        int level = -1;
        for(long i = segStart; i < textHandler; i ++){
            TextRun run = documentModel.getRunAt(i);
            level = cf.getOutlineLevel(run.getAttributes());
            if(level < 0){
                return false;
            }
        }
        return true;
    }

	public static void setViewLocked(TextEditor de, boolean handle) {
		de.getDocument().setLocked(handle);
	}

	public static void setHandleLocked(DocumentModel idoc, boolean v) {
		idoc.setLocked(v);
	}

	public static boolean isDocLocked(DocumentModel idoc) {
		return idoc.isLocked();
	}

	public static boolean isAllowedForMode(TextEditor ITextContainer) {
		int mode = ITextContainer.getViewMode();
		if( mode == 1)
			return ITextContainer.isTextModeAllowed();
		if( mode == 8)
			return PlaySettings.isEnabled();
		return true;
	}

	public static TextEditor getLinkedView(TextEditor teScrollView) {
		if( teScrollView == null )
			return null;
        PatternFillPanel otb = (PatternFillPanel)getParentDocView(teScrollView);
        if(otb == null || otb.isClosed()){
            return null;
        }
        TextEditor acc1 = otb.getFirstView();
        if( teScrollView == acc1 ){
            return otb.getSecondView();
        }else{
            return acc1;
        }
	}

	public static boolean isUnlinked(TextEditor teContainer) {
		if(isGroupG(teContainer.getViewMode())
                && teContainer.getContext().getAttachment().target != null)
            return true;
        return false;
	}

	public static boolean isUnlinkedPanel(TextEditor teScrollView) {
		PatternFillPanel otb = (PatternFillPanel)getParentDocView(teScrollView);
        if(otb == null){
            return false;
        }
        if(!otb.isClosed()){
            return true;
        }else{
            return false;
        }
	}

	public static void setRefreshEnabled(boolean refeash) {
		autoScroll = refeash;
	}

	public static boolean isRefreshEnabled() {
		return autoScroll;
	}

	public static long adjustPositionToSegmentStart(final TextEditor target, final long position) {
		final DocumentModel documentModel = target.getDocument();
		LayoutNode layoutNode = LayoutUtils.getLayoutNode(target,
				position, false);
		if(layoutNode != null){
			if(layoutNode.getNodeType() == 4){
				layoutNode = CursorFinder.findLine(layoutNode, position, false);
			}
			if(layoutNode != null && layoutNode.getNodeType() == 3){
				long start = layoutNode.getStart(documentModel);
				LayoutNode endNode = layoutNode;
				do endNode = endNode.getNext();
				while(endNode != null && endNode.getNodeType() != 0);
				if(endNode != null){
					long end = endNode.getStart(documentModel);
					if(position > start && position == end){
						ISolidObject teArt = ShapeLayoutUtil.getObjectAt(documentModel, position - 1);
						Object isComment = documentModel.getProperty("isComment");
						if((documentModel.charAt(start) == '\u0007') &&
								isComment != null && isComment.equals(true)
								|| (teArt != null && teArt.getObjectType() == 28)){
							return position;
						}else{
							return start;
						}
					}else{
						return position;
					}
				}
			}
		}
		return position;
	}

	public static boolean shouldUseDefaultFont(final FontConfig fg, final LayoutNode Lroot) {
        if (fg.getGraphics() instanceof SunGraphics2D) {
            return false;
        }
		boolean flag = true;
        if (Lroot != null) {
            final LevelMargins layoutWidthContext = Lroot.getMargins();
            if (layoutWidthContext != null && layoutWidthContext.getScaleInfo() != null) {
                flag = (layoutWidthContext.getScaleInfo().renderMode == 2);
            }
        }
		return flag;
	}

	public static boolean isSunGraphicsScaled(final FontConfig fg, final LayoutNode Lroot) {
		boolean flag = true;
        Graphics2D gr2D = fg.getGraphics();
		if(fg.isBuffered() && (gr2D instanceof SunGraphics2D)){
			if(Lroot != null){
				final LevelMargins layoutWidthContext = Lroot.getMargins();
				if(layoutWidthContext != null && layoutWidthContext.getScaleInfo() != null){
					flag = (layoutWidthContext.getScaleInfo().renderMode == 1);
				}
			}
			return flag;
        }
		return false;
	}

	public static boolean isNotBuffered(final FontConfig fg, final LayoutNode Lroot) {
		return !fg.isBuffered();
	}

	/** Returns the candidate size nearest to (x, y) that is not smaller in either dimension. */
	public static double[] findNearestPoint(final double x, final double y, final double[][] pts) {
		final double[] res = { PageSetup.defaultWidth, PageSetup.defaultHeight };
		if (x <= 0 || y <= 0) {
			return res;
		}
		double minDis2 = x * x + y * y;
		double minX = x;
		double minY = y;
		int i = 0;
		for (int len = pts.length; i < len; ++i) {
			final double ptx = pts[i][0];
			final double pty = pts[i][1];
			if (ptx < x || pty < y) {
			} else if (x != ptx || y != pty) {
				final double differX = x - ptx;
				final double differY = y - pty;
				final double curDis2 = differX * differX + differY * differY;
				if (curDis2 < minDis2) {
					minX = ptx;
					minY = pty;
					minDis2 = curDis2;
					res[0] = minX;
					res[1] = minY;
				}
			} else {
				res[0] = ptx;
				res[1] = pty;
				break;
			}
		}
		return res;
	}

	public static void logDebugException(Exception e) {
		if( debugEnabled ) {
			e.printStackTrace();
		}
	}
	
	public static void scrollToCaret(final TextEditor te, long caret){
		final Anchor anchor = LayoutUtils.getAnchor(te, caret,false);
		Rectangle scrollP = te.getVisibleRect();
		float scale = EditorHelper.getBorderService().getZoom(te);
		if(anchor != null) {
			if(ActionTarget.isWebLayout(te)) {
				if(anchor.getNode() != null){
					float height = LayoutUtils.getViewHeight(te, scrollP.width, scrollP.height, scale,(byte) 1);
					te.scrollTo(scrollP.x, (int)((anchor.getY() - height / 2) * scale));
					if(anchor.getNode().getNodeType() == 47) {
						((NoteLayoutNode) anchor.getNode()).focusAnchor(anchor);	
					}
				} 
			} else {
				int switchPageIndex = anchor.getPageIndex();
				if(te.isTwoPageView()) {
					switchPageIndex = switchPageIndex % 2 == 0 ? switchPageIndex : switchPageIndex - 1 ;
				}
				EditorHelper.getBorderService().showPage(te, switchPageIndex);
				ScrollViewport tePane = (ScrollViewport)te.getParent();
				scrollP.width = tePane.getViewportSize().width;
				scrollP.height = tePane.getViewportSize().height;
				int yOffset = (int)((anchor.getY() + anchor.getHeight() / 2) * scale - scrollP.height / 2);
				te.scrollTo(scrollP.x, yOffset);
			}
			if( !te.isCaretHidden() && !ActionTarget.isScrollSuppressed(te) ) {
				te.getCaret().setVisible(true);
			}
		}
	}
	
	
	public static void scrollByLines(final TextEditor te, int lines) {
		float scale = EditorHelper.getBorderService().getZoom(te);
		Rectangle scrollP = te.getVisibleRect();
		final int scrollX = scrollP.x;
        final int scrollY = scrollP.y + scrollP.height / 2;
		Anchor anchor = null;
		if(ActionTarget.isWebLayout(te)){
			anchor = LayoutUtils.moveAnchor(te, LayoutUtils.anchorAt(te, scrollX / scale, scrollY / scale, false), lines);
			if(anchor != null){
				float height = LayoutUtils.getViewHeight(te, scrollP.width, scrollP.height, scale, (byte) 1);
				te.scrollTo(scrollP.x, (int) ((anchor.getY() - height / 2) * scale));
	        }
		} else {
			 if(lines == 1) {
				 anchor = LayoutUtils.anchorAt(te, scrollX / scale,
		                 (scrollY + scrollP.height) / scale, false);
			 } else if (lines == -1) {
				 anchor = LayoutUtils.anchorAt(te, scrollX / scale,
		                 (scrollY - scrollP.height) / scale, false);
			 } else if (lines == 2) {
	   			 anchor = LayoutUtils.getPageAnchor(te, LayoutUtils.getPageCount(te) - 1, true);
			 } else if (lines == -2) {
				 anchor = LayoutUtils.getPageAnchor(te, 0, true);
			 }
			if(anchor != null) {
				float localScale = EditorHelper.getBorderService().getZoom(te);
				int yOffset = (int) ((anchor.getY() + anchor.getHeight() / 2) * localScale) - scrollP.height / 2;
				te.scrollTo(scrollP.x, yOffset);
			}
		}
		if(anchor != null) {
			long move = anchor.getOffset(te.getDocument());
			ActionTarget.setCaret(true, te, move, move, move,
					true, false);
		}
	}
	
}
