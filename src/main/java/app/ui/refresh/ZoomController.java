/*
 * Computes zoom percentages and page arrangements for a text editor and applies them as ShapeStyle
 * objects. A zoom request arrives as a text spec (a preset string or a percentage), as a dragged
 * page count, or as a refresh. The current style is cloned, filled in by resolveZoomSpec or
 * fitZoomTo, and applied through applyLayoutMode only when it differs from the original.
 * getLayoutForMode is the read path: it picks the style for a view type from document attributes,
 * from the editor's start/middle/end slots, or from a freshly fitted default. Base zoom, text
 * zoom, cached zoom and pending mode are static, so every instance shares them; computeLayoutBoxes
 * turns a style into page rectangles for drawing.
 */
package app.ui.refresh;

import game.commonkit.DlgUtility;
import app.jalsalio.JalsaLioData;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.shape.ole.OleHost;
import app.drawing.style.ShapeStyle;
import app.shape.draw.ShapeUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.Anchor;
import app.text.layout3.FormulaNode;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.text.layout3.RowLayout;
import app.text.run.ThumbnailStack;
import app.comment.nav.CommentSorter;
import app.ui.link.LinkRemover;
import app.view.ZoomView;
import app.layout.select.SelectionInfo;
import doc.api.model.action.ActionTarget;
import app.view.text.caret.CaretState;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Every field is static, so all instances read and write the same zoom state.
 */
public class ZoomController implements ActionTarget {
    
    /**
     * Percentage that view type 25 uses when the editor has text zoom turned off.
     */
    private static final int defaultZoom = 100;
    /**
     * Last value given to setBaseZoom; reapplyZoom passes it back in to recompute textZoom.
     */
    private static int baseZoom;
    /**
     * Percentage from LayoutUtils.computeShrinkPercent, raised to at least 1; it starts at 0,
     * which makes getLayoutForMode compute it on first use.
     */
    private static short textZoom;
    /**
     * Only stored and returned by its accessors in the code shown here.
     */
    private static int cachedZoom;
    /**
     * Starts at -1, and clearLayoutSlot puts it back to -1 when the middle slot is cleared.
     */
    private static int pendingMode = -1;
    
    
    @Override
    public short applyZoom(TextEditor editor, final String spec)
    {
        return applyZoomRefresh(editor, spec, true);
    }
    
    @Override
    public short applyZoomRefresh(TextEditor editor, final String spec, final boolean refresh)
    {
        // Read before any style is applied, so dividing the pointer location by f turns old screen
        // coordinates into unscaled document coordinates.
        float f = editor.getZoom();
        
        final ShapeStyle style = this.getCurrentLayout(editor);
        // The clone receives the changes, so the equals check below can tell whether anything
        // changed.
        final ShapeStyle newStyle = style.clone();
        
        if (this.resolveZoomSpec(editor, spec, newStyle) == 1000) {
            return 1000;
        }
        
        if (!style.equals(newStyle)) {
            
            if (refresh) {
                this.applyLayout(editor, newStyle, true);
            }
            
            final int l = editor.getViewType();
            
            // Requires the option and at least one of the two scales to be 100 or more. Going from
            // 80 to 120 gives true; going from 80 to 90 gives false.
            final boolean evenCopy = editor.getMainControl().getStyleOptions().isEvenCopyEnabled()
            	&& (newStyle.getScale() >= 100 || style.getScale() >= 100);
            
            final int s = editor.contextMenu();
            
            // View type 5 keeps a separate style for each contextMenu value -1, 1 and 2; slot 2 is
            // written here only while ShapeUtil.inPictureExport is set.
            if (l == 5) {
                if (s == -1) {
                    editor.setStartStyle(newStyle);
                }
                else if (s == 1) {
                    editor.setMiddleStyle(newStyle);
                }
                else if (s == 2 && ShapeUtil.inPictureExport) {
                    editor.setEndStyle(newStyle);
                }
            }
            
            // For view types 0 and 5, the node under the stored pointer is remembered before
            // relayout. For some caret style indexes, the caret is then moved onto that node's new
            // position so the same content stays under it.
            if (l == 0 || l == 5) {
	            Anchor anchor = null;
	            final CaretState editState = editor.getCaret();
	            final int selK = EditorHelper.getStyleIndex(editState.getDot());
	            if (selK == 1 || selK == 2 || (selK == 5 && editor.isPageMode())) {
	                final Point2D.Float storedPoint = editState.getPointerLocation();
	                anchor = LayoutUtils.findNodeAtPoint(editor, (int)(storedPoint.x / f), (int)(storedPoint.y / f));
	            }
                
                // Marks the page layout service (key 10) dirty, except while exporting through
                // slot 2.
                if (s != 2 || !ShapeUtil.inPictureExport) {
                    final PageLayoutView container = (PageLayoutView) EditorHelper.getNavigationService().findService(editor.getDocument(), 10);
                    container.markDirty();
                }
                
	            if (anchor != null) {
	                final Bounds bounds = LayoutUtils.computeBounds(anchor, new Bounds());
	                if (bounds != null) {
	                    // getZoom is read again here instead of using f, so the position uses any
	                    // zoom applied above; the +1 moves the point just inside the node.
	                    editState.moveTo(bounds.x * editor.getZoom() + 1.0f, bounds.y * editor.getZoom() + 1.0f);
	                }
	            }
            }
            else
            {
    	        // View types 1 and 2 pass evenCopy to two different services, keys 14 and 16.
    	        if (l == 1) {
    	        	((FormulaNode)EditorHelper.getNavigationService().findService(editor.getDocument(), 14)).setAutoCalc(evenCopy);
    	        }
    	        else if (l == 2) {
    	        	((FormulaNode)EditorHelper.getNavigationService().findService(editor.getDocument(), 16)).setAutoCalc(evenCopy);
    	        }
            }
            
            // When refresh is false, applyLayout was skipped above, so only the editor views are
            // invalidated and revalidated here.
            if (!refresh) {
                editor.invalidateLayout();
                editor.revalidate();
                EditorHelper.getParentDocView(editor).revalidate();
            }
            
            editor.repaintAll();
        }
        return newStyle.getScale();
    }
    
    @Override
    public short resolveZoomSpec(TextEditor editor, String spec, final ShapeStyle style)
    {
        // 1000 marks a value that could not be read
        if (spec == null) {
            return 1000;
        }
        
        // Preset strings are compared exactly; any other text falls through to number parsing.
        if (spec.equals("\u9875\u9762\u5bbd\u5ea6")) {
            style.setIndexAndExtra((byte)1, (byte)1);
            style.setMode((byte)1);
            this.fitZoomTo(editor, style);
        }
        else if (spec.equals("\u6587\u672c\u5bbd\u5ea6")) {
            style.setIndexAndExtra((byte)1, (byte)1);
            style.setMode((byte)2);
            this.fitZoomTo(editor, style);
        }
        else if (spec.equals("\u6574\u9875") || spec.equals("\u6700\u4f73\u5927\u5c0f")) {
            style.setIndexAndExtra((byte)1, (byte)1);
            style.setMode((byte)3);
            this.fitZoomTo(editor, style);
        }
        else if (spec.equals("\u53cc\u9875")) {
            // The only preset that sets a grid wider than one page, which fitZoomTo mode 4 then
            // fits into the viewport.
            style.setIndexAndExtra((byte)1, (byte)2);
            style.setMode((byte)4);
            this.fitZoomTo(editor, style);
        }
        else {
            int n = -1;
            // A single trailing percent sign is stripped and the rest trimmed, so "150 %" becomes
            // "150". "15%0" or "50%%" keep their signs and fail to parse.
            if ((n = spec.indexOf("%")) >= 0 && spec.endsWith("%") && n == spec.lastIndexOf("%")) {
                n = spec.indexOf("%");
                spec = spec.substring(0, n).trim();
            }
            try {
                // The float is truncated toward zero, so "87.9" gives 87.
                final short scale = (short)new Float(Float.parseFloat(spec)).intValue();
                // Values outside 10 to 500 are returned without changing style. For example, "5"
                // returns 5 and the caller sees no change.
                if (scale < 10 || scale > 500) {
                    return scale;
                }
                style.applyScale(scale, editor);
                // Mode 0 marks a fixed percentage; refreshZoom skips styles whose mode is 0 or
                // less.
                style.setMode((byte)0);
            }
            catch (NumberFormatException ex) {
                return 1000;
            }
        }
        // For presets this is the scale fitZoomTo chose; for numbers it is whatever applyScale
        // stored.
        return style.getScale();
    }
    
    @Override
    public void applyDragZoom(TextEditor editor, final int pagesX, final int pagesY)
    {
        final ShapeStyle style = this.getCurrentLayout(editor);
        // Page counts are cast to byte, so the style holds them as bytes.
        final ShapeStyle newStyle = new ShapeStyle((short)100, (byte)4, (byte)pagesX, (byte)pagesY, editor.getViewType());
        this.fitZoomTo(editor, newStyle);
        // If fitting gives the same style as the current one, nothing is stored, saved or
        // repainted.
        if (style.equals(newStyle)) {
            return;
        }
        final int n = editor.contextMenu();
        if (n == -1) {
            editor.setStartStyle(newStyle);
        }
        else if (n == 1) {
            editor.setMiddleStyle(newStyle);
        }
        else if (n == 2) {
            editor.setEndStyle(newStyle);
        }
        this.applyLayout(editor, newStyle, true);
        if (editor.getViewType() == 5) {
            final PageLayoutView container = (PageLayoutView) EditorHelper.getNavigationService().findService(editor.getDocument(), 10);
            container.markDirty();
        }
        final AppContext2 wpContext = editor.getMainControl();
        wpContext.getSettingStore().setValue(294, this.getZoomScale(editor));
        editor.repaintAll();
    }
    
    @Override
    public void refreshZoom(TextEditor editor, final boolean page)
    {
        final ShapeStyle style = this.getCurrentLayout(editor);
        final DocumentPanel container = (DocumentPanel) EditorHelper.getParentDocView(editor);
        if (style == null || style.getMode() <= 0 || (!container.isActiveView() && container.getCursorMode() == 0)) {
            return;
        }
        final AppContext2 wpContext = editor.getMainControl();
        final ShapeStyle newStyle = style.clone();
        // When key 5 is held in view type 5, the scale is reset to 100 instead of fitted;
        // isLayoutMode(5) is always true, so the test reduces to ctrl and view type 5.
        final boolean ctrl = wpContext.keyboard.isDown(5);
        final int l = editor.getViewType();
        
        if (ctrl && l == 5 && isLayoutMode(l)) {
            newStyle.setScale((short)100);
        }
        else if (page || (l != 0 && l != 1 && l != 2) || AppContext2.debugLevel != 0) {
            this.fitZoomTo(editor, newStyle);
        }
        
        if (!style.equals(newStyle)) {
            
            this.applyLayout(editor, newStyle, true);
            
            if (editor.getViewType() == 5) {
                final int n = editor.contextMenu();
                if (n == -1) {
                    editor.setStartStyle(newStyle);
                }
                else if (n == 1) {
                    editor.setMiddleStyle(newStyle);
                }
                else if (n == 2) {
                    editor.setEndStyle(newStyle);
                }
            }
        }
        
        // Written whether or not the style changed.
        wpContext.getSettingStore().setValue(294, this.getZoomScale(editor));
    }
    
    @Override
    public void fitZoomTo(TextEditor editor, final ShapeStyle style)
    {
        if (editor.getHandle().getHost().getLayout() instanceof RowLayout) {
            return;
        }
        
        final DocumentModel doc = editor.getDocument();
        final AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
        long selType = editor.getCaret().getDot();
        
        // an object being edited supplies the position instead of the caret
        if (TextEditUtil.getTypeBits(selType) == 5764607523034234880L) {
            final ISolidObject object = editor.getShapeMediator().getView().getEditObject();
            if (object != null) {
                selType = SelectionUtil.getEditObjectPosition(editor, object);
            }
        }
        
        CellRef ref;
        ref = doc.getLeafElement(selType).getCellRef();
        
        
        // With contextMenu 1, the page is taken from the visible area. If the caret's first anchor
        // lies wholly above or wholly below the visible rectangle, the anchor at the top of the
        // view is used; otherwise the caret's anchor is used.
        if (editor.contextMenu() == 1) {
            final float z = style.getScaleRatio();
            final Rectangle rect = editor.getVisibleRect();
            // The visible y plus the top inset, divided by the style's ratio, gives an unscaled
            // document y.
            final Anchor anchor = LayoutUtils.findNodeAtPoint(editor, rect.x, (int)((rect.y + editor.getTopInset()) / z));
            final Anchor anchor2 = LayoutUtils.getFirstAt(editor, selType);
            Anchor anchor3 = null;
            if (anchor != null && anchor2 != null) {
                if (rect.y + editor.getTopInset() > (anchor2.getY() + anchor2.getHeight()) * z) {
                    anchor3 = anchor;
                }
                else if (rect.y + rect.height - editor.getTopInset() < anchor2.getY() * z) {
                    anchor3 = anchor;
                }
                else {
                    anchor3 = anchor2;
                }
            }
            else {
                anchor3 = anchor;
            }
            ref = doc.getLeafElement(anchor3.getPosition(doc)).getCellRef();
        }
        
        // Viewport minus fixed margins, which are larger when setting 84 is present. Without it, a
        // 1000x800 viewport gives w=935 and h=780.
        double w = editor.getMainControl().getSettingStore().hasSetting(84) ? (editor.getViewportSize().getWidth() - 90.0) : (editor.getViewportSize().getWidth() - 65.0);
        final double h = editor.getMainControl().getSettingStore().hasSetting(84) ? (editor.getViewportSize().getHeight() - 45.0) : (editor.getViewportSize().getHeight() - 20.0);
        final short[] cellAttrs = sm.getCellAttrs(ref);
        // Page size is stored in points and converted to pixels before comparing it with the
        // viewport.
        float wp = sm.getCellWidth(cellAttrs) * DlgUtility.POINT_TO_PIXEL;
        float hp = sm.getCellHeight(cellAttrs) * DlgUtility.POINT_TO_PIXEL;
        
        final int v = sm.getLayoutKind((CellRef) doc);
        final int n = sm.getColumnFlag(sm.getParagraphAttrs(ref));
        
        // With handler 3, the page is widened. If the UI flag is on, it grows by a share of the
        // page width set by the page zoom percent, minus an indent, capped so wp never passes
        // toPixels(1491.1). For example, wp=800, a zoom percent of 25 and an indent of 50 give
        // w2=150, so wp grows by 155 unless the cap is lower. Otherwise it grows by the handler's
        // line height.
        if (doc.hasHandler(3)) {
	        if (editor.getMainControl().getUiFlags().enabled) {
	            final int columnIndex = ((WpDocument)doc).getPageSettings().getColumnMode();
	            final short[] paragraphAttrs = sm.getParagraphAttrs(ref);
	            final float indent = sm.getMeasureOf(paragraphAttrs) * DlgUtility.POINT_TO_PIXEL;
	            final float indent2 = sm.getRightIndent(paragraphAttrs) * DlgUtility.POINT_TO_PIXEL;
	            final float indent3 = (columnIndex == 0) ? indent : indent2;
	            final float physicalWidth1 = ((WpDocument)doc).getPageSettings().getZoomPercent() / 100.0f;
	            final float w2 = wp * physicalWidth1 - indent3;
	            wp += Math.min(DlgUtility.toPixels(1491.1f) - wp, Math.max(w2, 5.0f) + 5.0f);
	        }
	        else {
	            wp += ((CommentSorter)doc.getHandler(3)).getLineHeight();
	        }
        }
        
        // Layout kind 2 halves the width when the column flag is 0 and halves the height
        // otherwise; kinds 3 and 4 halve the width. For example, 816 becomes 408.
        switch (v) {
        
            case 2: {
                if (n == 0) {
                    wp /= 2.0f;
                    break;
                }
                hp /= 2.0f;
                break;
            }
            case 3:
            case 4: {
                wp /= 2.0f;
                break;
            }
        }
        
        short scale = 100;
        final int p = editor.getTopInset();
        
        final byte mode = style.getMode();
        switch (mode) {
        
            case 1: { // page width
                // For example, w=935 and wp=816 give 114.58, stored as 114.
                scale = (short)(100.0 * (w / wp));
                break;
            }
            
            case 2: { // text width
                final short[] paragraphAttrs = sm.getParagraphAttrs(ref);
                // Page width minus the left and right paragraph indents, plus 10 pixels.
                final float vw = wp - sm.getMeasureOf(paragraphAttrs) * DlgUtility.POINT_TO_PIXEL - sm.getRightIndent(paragraphAttrs) * DlgUtility.POINT_TO_PIXEL + 10.0f;
                scale = (short)(100.0 * (w / vw));
                break;
            }
            
            case 3: { // whole page
                // In view type 5, the top inset is added to both dimensions so the gap around the
                // page also fits.
                if (editor.getViewType() == 5) {
                    hp += p;
                    wp += p;
                }
                // The smaller ratio wins. With w=935, h=780, wp=816 and hp=1056, the ratios are
                // 1.146 and 0.739, giving 73.
                scale = (short)(100.0 * Math.min(w / wp, h / hp));
                break;
            }
            
            case 4: { // several pages
                // Walks back from the selection's page to one whose index is a multiple of the
                // column count, so the grid starts at the beginning of a row.
                Anchor anchor4 = LayoutUtils.getFirstAt(editor, editor.getSelectionStart());
                while (anchor4 != null && anchor4.getIndex() % style.getExtra() != 0) {
                    anchor4 = (Anchor)anchor4.getPrevious();
                }
                // Counts down from columns times rows, so at most that many pages minus one are
                // visited after the first.
                int n6 = style.getExtra() * style.getIndex();
                float ww = wp;
                float wh = hp;
                for (Anchor next = (Anchor)anchor4.getNext(); next != null && n6 > 1; next = (Anchor)next.getNext(), --n6) {
                    final CellRef nextRef = next.getAnchorInfo().getCellRef();
                    // An identity comparison: pages are measured again only when the cell object
                    // changes. ww and wh keep the largest width and height seen.
                    if (ref != nextRef) {
                        ref = nextRef;
                        final short[] nextAttrs = sm.getCellAttrs(ref);
                        float width = sm.getCellWidth(nextAttrs) * DlgUtility.POINT_TO_PIXEL;
                        float height = sm.getCellHeight(nextAttrs) * DlgUtility.POINT_TO_PIXEL;
                        int flag = sm.getColumnFlag(sm.getParagraphAttrs(ref));
                        
			            // Same widening as for the first page, applied to this page's width.
			            if (doc.hasHandler(3)) {
			                final int columnIndex = ((WpDocument)doc).getPageSettings().getColumnMode();
			                final short[] paragraphAttrs2 = sm.getParagraphAttrs(ref);
			                final float indent4 = sm.getMeasureOf(paragraphAttrs2) * DlgUtility.POINT_TO_PIXEL;
			                final float indent5 = sm.getRightIndent(paragraphAttrs2) * DlgUtility.POINT_TO_PIXEL;
			                final float indent6 = (columnIndex == 0) ? indent4 : indent5;
			                final float physicalWidth2 = ((WpDocument)doc).getPageSettings().getZoomPercent() / 100.0f;
			                final float w3 = width * physicalWidth2 - indent6;
			                width += Math.min(DlgUtility.toPixels(1491.1f) - width, Math.max(w3, 5.0f) + 5.0f);
			            }
                        
                        switch (v) {
                        
                            case 2: {
                                if (flag == 0) {
                                    width /= 2.0f;
                                    break;
                                }
                                height /= 2.0f;
                                break;
                            }
                            case 3:
                            case 4: {
                                width /= 2.0f;
                                break;
                            }
                        }
                        
                        ww = Math.max(ww, width);
                        wh = Math.max(wh, height);
                    }
                }
                if (editor.getViewType() == 5) {
                    wh += p;
                    ww += p;
                }
                
                
                // The widest page times the column count and the tallest page times the row count
                // must both fit. With 2 columns, 1 row, ww=816, wh=1056, w=935 and h=780, the
                // ratios are 0.573 and 0.739, giving 57.
                scale = (short)(100.0 * Math.min(w / (ww * style.getExtra()), h / (wh * style.getIndex())));
                break;
            }
        }
        
        // A result of 600 becomes 500 and 3 becomes 10 before applyScale sees it.
        style.applyScale((short)Math.min(Math.max(scale, 10), 500), editor);
    }
    
    
    @Override
    public float computeFitScale(final float ww, final float wh, final float w, final float h,
            final AppContext2 wpContext)
    {
        final float scale = (short)(100.0f * Math.min((w - 50.0f) / ww, (h - 20.0f) / wh)) / 100.0f;
        wpContext.getSettingStore().setValue(294, scale);
        return Math.max(0.1f, Math.min(scale, 5.0f));
    }
    
    @Override
    public float getZoomScale(final TextEditor editor)
    {
    	if (editor instanceof ZoomView) {
    		return editor.getZoom();
    	}
        if (editor.getViewType() == 23) {
            final DocumentModel doc = editor.getDocument();
            final LayoutNode layoutNode = (LayoutNode) EditorHelper.getNavigationService().findService(doc, 7);
            if (layoutNode != null) {
                return ((ThumbnailStack)layoutNode).getScale();
            }
            return 1.0f;
        }
        else {
            final ShapeStyle style = this.getCurrentLayout(editor);
            if (style == null) {
                return 1.0f;
            }
            return style.getScale() / 100.0f;
        }
    }
    
    @Override
    public byte getPageColumns(TextEditor editor)
    {
        final ShapeStyle style = this.getCurrentLayout(editor);
        if (style == null) {
            return -1;
        }
        return style.getExtra();
    }
    
    @Override
    public byte getPageRows(TextEditor editor)
    {
        final ShapeStyle style = this.getCurrentLayout(editor);
        if (style == null) {
            return -1;
        }
        return style.getIndex();
    }
    
    @Override
    public ShapeStyle getCurrentLayout(TextEditor editor)
    {
        return this.getLayoutForMode(editor, editor.getViewType());
    }
    
    @Override
    public ShapeStyle getLayoutForMode(TextEditor editor, final int l)
    {
        final DocumentModel doc = editor.getDocument();
        final AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
        if (sm == null) {
            return null;
        }
        if ((l != 16 && l != 15 && l != 17 && l != 18) || editor.isExtendedFlag()) {
            ShapeStyle shapeStyle;
            if (l == 25) {
                // The first call for view type 25 computes textZoom through setBaseZoom(editor,
                // 0), which also sets baseZoom to 0.
                if (ZoomController.textZoom <= 0) {
                    setBaseZoom(editor, 0);
                }
                final short branchCount = editor.isTextZoomEnabled() ? ZoomController.textZoom : ZoomController.defaultZoom;
                // GROUP_LAYOUT is one static object, rescaled on every call to textZoom or 100.
                ZoomController.GROUP_LAYOUT.applyScale(branchCount, editor);
                ZoomController.GROUP_LAYOUT.setExtra(editor.isAltLayout() ? (byte)2 : 1);
                shapeStyle = ZoomController.GROUP_LAYOUT;
            }
            else {
            
		        shapeStyle = sm.getStyle((CellRef) doc);
		        
		        final int n = editor.contextMenu();
		        // The document style was written for another view type. View 5 then takes the slot
		        // chosen by contextMenu, and the middle slot falls back to the default style from
		        // the options.
		        if (shapeStyle != null && l != shapeStyle.getType() && isLayoutMode(l)) {
		            
		        	if (l == 5) {
		                if (n == -1) {
		                    shapeStyle = editor.getStartStyle();
		                }
		                else if (n == 1) {
		                    if (editor.getMiddleStyle() != null) {
		                        shapeStyle = editor.getMiddleStyle();
		                    }
		                    else {
		                        shapeStyle = editor.getMainControl().getStyleOptions().getDefaultStyle(l);
		                    }
		                }
		                else if (n == 2) {
		                    shapeStyle = editor.getEndStyle();
		                }
		                
		                // A middle-slot style is forced to mode 0 with a -1 grid, so refreshZoom
		                // never re-fits it; this changes the stored object itself.
		                if (shapeStyle != null && n == 1) {
		                    shapeStyle.setMode((byte)0);
		                    shapeStyle.setIndexAndExtra((byte)-1, (byte)-1);
		                }
		            }
		        }
		        else if (l == 5) {
		            if (n == -1 && editor.getStartStyle() != null) {
		                shapeStyle = editor.getStartStyle();
		            }
		            else if (n == 1 && editor.getMiddleStyle() != null) {
		                shapeStyle = editor.getMiddleStyle();
		            }
		            else if (n == 2 && editor.getEndStyle() != null) {
		                shapeStyle = editor.getEndStyle();
		            }
		        }
		        else {
		            // View types 10, 11, 8 and 14 each have their own getter on the style manager.
		            switch (l) {
		                case 10: {
		                    shapeStyle = sm.getFrameColor((CellRef) doc);
		                    break;
		                }
		                case 11: {
		                    shapeStyle = sm.getShadowColor((CellRef) doc);
		                    break;
		                }
		                case 8: {
		                    shapeStyle = sm.getLineColor((CellRef) doc);
		                    break;
		                }
		                case 14: {
		                    shapeStyle = sm.getHighlightColor((CellRef) doc);
		                    break;
		                }
		            }
		        }
		        
                // With no style found, view 5 builds a whole-page style, fits it and stores it in
                // the current slot; a middle-slot style is turned into a fixed-mode one first.
                // Other view types get a clone of DEFAULT_LAYOUT tagged with the view type.
                if (shapeStyle == null) {
                    if (l == 5) {
                        shapeStyle = new ShapeStyle((short)100, (byte)3, (byte)1, (byte)1, l);
                        this.fitZoomTo(editor, shapeStyle);
                        if (n == -1) {
                            editor.setStartStyle(shapeStyle);
                        }
                        else if (n == 1) {
                            shapeStyle.setIndexAndExtra((byte)-1, (byte)-1);
                            shapeStyle.setMode((byte)0);
                            editor.setMiddleStyle(shapeStyle);
                        }
                        else if (n == 2) {
                            editor.setEndStyle(shapeStyle);
                        }
                    }
                    else {
                        shapeStyle = ZoomController.DEFAULT_LAYOUT.clone();
                        shapeStyle.setType(l);
                    }
                }
            }
            
            return shapeStyle;
        }
        return ZoomController.DEFAULT_LAYOUT;
    }
    
    @Override
    public void storeLayout(TextEditor editor, final ShapeStyle style)
    {
        this.applyLayout(editor, style, false);
    }
    
    @Override
    public void applyLayoutToShape(TextEditor editor, final JalsaLioData shape, final ShapeStyle style)
    {
        final RowSpanElement textElement = shape.getContent();
        final int l = editor.getViewType();
        boolean revalidate = false;
        style.setType(l);
        final DocumentModel doc = editor.getDocument();
        final AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
        // For layout modes, the comparison is with the document's own style, not with a per-slot
        // style.
        final ShapeStyle currentLayout = isLayoutMode(l) ? sm.getStyle((CellRef) doc) : this.getCurrentLayout(editor);
        if (currentLayout != null && currentLayout.equals(style)) {
            return;
        }
        final AttributeSet2 attrs = new AttributeSet2();
        switch (l) {
            default: {
                sm.setDefaultStyle(attrs, style);
                break;
            }
            case 8: {
                sm.setLineColor(attrs, style);
                break;
            }
            case 10: {
                sm.setFrameColor(attrs, style);
                break;
            }
            case 11: {
                sm.setShadowColor(attrs, style);
                break;
            }
            case 14: {
                sm.setHighlightColor(attrs, style);
                break;
            }
        }
        // The range runs from the content's start position for its span length.
        doc.applyRangeAttributes(textElement.getStartPosition(doc), textElement.getSpanLength(doc), attrs);
        if (revalidate) {
            editor.invalidateLayout();
            editor.revalidate();
            EditorHelper.getParentDocView(editor).revalidate();
        }
    }
    
    @Override
    public void applyLayout(final TextEditor editor, final ShapeStyle style, final boolean refresh)
    {
        this.applyLayoutMode(editor, editor.getViewType(), style, refresh);
    }
    
    @Override
    public void applyLayoutMode(final TextEditor editor, final int l, final ShapeStyle style, final boolean refresh)
    {
        // The type is set before comparing, so equals also accounts for it.
        style.setType(l);
        if (l == 5 && isLayoutMode(l)) {
            final int n = editor.contextMenu();
            // The style options are told only for slots other than -1 and 2.
            if (n != -1 && n != 2) {
                editor.getMainControl().getStyleOptions().notifyStyleChanged(l, style, (DocumentPane) editor);
            }
            if (n == -1) {
                editor.setStartStyle(style);
            }
            else if (n == 1) {
                editor.setMiddleStyle(style);
            }
            else if (n == 2) {
                editor.setEndStyle(style);
            }
            if (refresh) {
                editor.invalidateLayout();
                editor.revalidate();
                EditorHelper.getParentDocView(editor).revalidate();
            }
        }
        else {
            final DocumentModel doc = editor.getDocument();
            final AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
            // Same early exit as applyLayoutToShape when the document already holds an equal
            // style.
            final ShapeStyle currentLayout = isLayoutMode(l) ? sm.getStyle((CellRef) doc) : this.getCurrentLayout(editor);
            if (currentLayout != null && currentLayout.equals(style)) {
                return;
            }
            final AttributeSet2 attrs = new AttributeSet2();
            switch (l) {
                default: {
                    sm.setDefaultStyle(attrs, style);
                    break;
                }
                case 8: {
                    sm.setLineColor(attrs, style);
                    break;
                }
                case 10: {
                    sm.setFrameColor(attrs, style);
                    break;
                }
                case 11: {
                    sm.setShadowColor(attrs, style);
                    break;
                }
                case 14: {
                    sm.setHighlightColor(attrs, style);
                    break;
                }
            }
            // The selected flag is on only while the attributes are written, and the finally block
            // turns it off even if the write throws.
            final DoorData data = doc.getDocument();
            data.setSelected(true);
            try {
                ((WpDocument)doc).setDocumentAttributes(attrs, false);
            }
            finally {
                data.setSelected(false);
            }
            if (isLayoutMode(l)) {
                // For views 0 to 2, the caller's style takes the type of the default style from
                // the options, or 0, before notifying.
                if (l >= 0 && l <= 2) {
                    final ShapeStyle defaultStyle = editor.getMainControl().getStyleOptions().getDefaultStyle(l);
                    if (defaultStyle != null) {
                        style.setType(defaultStyle.getType());
                    }
                    else {
                        style.setType(0);
                    }
                }
                editor.getMainControl().getStyleOptions().notifyStyleChanged(l, style, (DocumentPane) editor);
            }
            final AppContext2 wpContext = editor.getMainControl();
            // Every view except type 12 publishes the zoom as a ratio, so a scale of 125 gives
            // 1.25.
            if (l != 12) {
                wpContext.getZoomState().zoomValue = style.getScale() / 100.0f;
                wpContext.getViewRefresher().refresh();
            }
            
            if (refresh) {
                editor.revalidate();
                final TextEditor linkedEditor = DocumentViewUtils.getLinkedView(editor);
                if (linkedEditor != null) {
                    linkedEditor.revalidate();
                }
                EditorHelper.getParentDocView(editor).revalidate();
            }
            final SelectionInfo p3 = editor.getCurrentSelectionInfo();
            if (p3 != null) {
                p3.refreshPosition();
            }
            
            final LayoutNode node = editor.getHandle().getHost().getRoot();
            if (node != null && node.getLayoutType() == 16) {
                LinkRemover.removeLink(node);
            }
            
            final IShapeMediator mediator = editor.getShapeMediator();
            if (mediator != null) {
                final ShapeView view = mediator.getView(editor);
                if (view instanceof OleHost) {
                    // Posted to the Swing event thread, so the OLE view refreshes after the
                    // current event has finished.
                    SwingUtilities.invokeLater(new RefreshTask(this, view));
                }
            }
            
        }
    }
    
    private static boolean isLayoutMode(final int l)
    {
        return l == 0 || l == 1 || l == 2 || l == 3 || l == 4 || l == 5;
    }
    
    
    @Override
    public int[] estimatePageCounts(TextEditor editor)
    {
        final DocumentModel doc = editor.getDocument();
        final AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
        final int[] pageCounts = { 2, 3 };
        long pageBreak = editor.getCaret().getDot();
        if (TextEditUtil.getTypeBits(pageBreak) == 5764607523034234880L) {
            final ISolidObject object = editor.getShapeMediator().getView().getEditObject();
            if (object != null) {
                pageBreak = SelectionUtil.getEditObjectPosition(editor, object);
            }
        }
        final TextRun run = doc.getLeafElement(pageBreak);
        if (run == null) {
            // With no text run at the position, the defaults {2, 3} are returned.
            return pageCounts;
        }
        final CellRef ref = run.getCellRef();
        final double vw = editor.getVisibleRect().getWidth();
        final double vh = editor.getVisibleRect().getHeight();
        final short[] cellAttrs = sm.getCellAttrs(ref);
        final float wp = sm.getCellWidth(cellAttrs) * DlgUtility.POINT_TO_PIXEL;
        final float hp = sm.getCellHeight(cellAttrs) * DlgUtility.POINT_TO_PIXEL;
        final float p = (float)(editor.getTopInset() * 0.25);
        final int columns = (int)((vw + p) / (wp * 0.1 + p));
        final int rows = (int)((vh + p) / (hp * 0.1));
        pageCounts[0] = ((rows > pageCounts[0]) ? rows : pageCounts[0]);
        pageCounts[1] = ((columns > pageCounts[1]) ? columns : pageCounts[1]);
        return pageCounts;
    }
    
    
    @Override
    public int[][] computeLayoutBoxes(final LayoutNode node, final ShapeStyle style)
    {
        if (node.getLayoutType() != 10) {
            return null;
        }
        final TextEditor editor = (TextEditor) node.getParent();
        final float zoom = style.getScale() / 100.0f;
        LayoutNode child = node.getFirstChild();
        float top = editor.getTopInset();
        final float gap = editor.getTopInset();
        final float margin = gap * zoom / 2.0f / zoom;
        final float viewWidth = editor.getVisibleRect().width / zoom - margin;
        final int[][] array = new int[node.getChildCount()][4];
        int index = 0;
        // Pages are arranged in rows when the view is wider than one gap and the column count is
        // not 1; otherwise each page gets its own centred line.
        if (!(viewWidth < gap) && style.getExtra() != 1) {
            float maxWidth = 0.0f;
            final Vector vector = new Vector<>();
            while (child != null) {
                final float pageWidth = 2.0f * gap + child.getExtent((byte)0);
                float remaining = viewWidth - pageWidth;
                // A page wider than the view sits alone at x=gap.
                if (remaining <= 0.0f) {
                    // the page does not fit beside another one: place it alone
                    array[index][0] = (int)gap;
                    array[index][1] = (int)top;
                    array[index][2] = (int)child.getExtent((byte)0);
                    array[index][3] = (int)child.getExtent((byte)1);
                    ++index;
                    top += child.getHeight() + gap;
                    child = child.getNext();
                    maxWidth = Math.max(maxWidth, pageWidth);
                    continue;
                }
                float rowWidth = pageWidth;
                final float firstWidth = rowWidth;
                float rowHeight = child.getExtent((byte)1);
                float step = pageWidth - gap;
                // The first page plus as many further steps as the remaining space allows. For
                // example, viewWidth 2000, gap 20 and 600-wide pages give pageWidth 640, remaining
                // 1360 and step 620, so fullWidth is 640 + 2·620 = 1880.
                final float fullWidth = firstWidth + (int)(remaining / step) * step;
                float x = (viewWidth - fullWidth) / 2.0f + gap + margin / 2.0f;
                int uneven = 0;
                int count = 0;
                // Adds pages until the space runs out, the column count is reached (when
                // positive), or the pages run out. After the last page, count keeps rising until
                // the column limit stops the loop; without a positive limit, remaining keeps
                // falling by step until it ends the loop.
                while (remaining > 0.0f) {
                    if (child != null) {
                        vector.add(child);
                        array[index][0] = (int)x;
                        array[index][1] = (int)top;
                        array[index][2] = (int)child.getExtent((byte)0);
                        array[index][3] = (int)child.getExtent((byte)1);
                        ++index;
                        x += step;
                        final float height = child.getExtent((byte)1);
                        // rowHeight keeps the tallest page in the row, and uneven records that the
                        // heights differ.
                        if (rowHeight != height) {
                            if (rowHeight < height) {
                                rowHeight = height;
                            }
                            uneven = 1;
                        }
                        child = child.getNext();
                        ++count;
                        if (count >= style.getExtra() && style.getExtra() > 0) {
                            break;
                        }
                        if (child != null) {
                            final float width = child.getExtent((byte)0);
                            step = width + (width > 0.0f ? gap : 0.0f);
                        }
                    }
                    else {
                        if (count >= style.getExtra() - 1 && style.getExtra() > 0) {
                            break;
                        }
                        ++count;
                    }
                    remaining -= step;
                    if (child != null) {
                        // The row width grows only while space remains after this step.
                        rowWidth += remaining > 0.0f ? step : 0.0f;
                    }
                }
                int size;
                // With a positive column count this always runs. index is rewound by the row size,
                // and the row is laid again centred on its real width, with each page centred
                // vertically within rowHeight.
                if ((uneven != 0 || rowWidth != fullWidth || style.getExtra() > 0) && (size = vector.size()) > 0) {
                    // center the row and align its pages vertically
                    float left = (viewWidth - rowWidth) / 2.0f + gap;
                    index -= size;
                    for (int i = 0; i < size; ++i) {
                        final LayoutNode item = (LayoutNode) vector.get(i);
                        final float height = item.getExtent((byte)1);
                        array[index][0] = (int)left;
                        array[index][1] = (int)(top + (rowHeight - height) / 2.0f);
                        array[index][2] = (int)item.getExtent((byte)0);
                        array[index][3] = (int)item.getExtent((byte)1);
                        ++index;
                        final float width = item.getExtent((byte)0);
                        left += width > 0.0f ? width + gap : 0.0f;
                    }
                }
                vector.clear();
                top += rowHeight + gap;
            }
            return array;
        }
        // Single-column layout: each page is centred across the view but never placed left of the
        // margin.
        float maxWidth = 0.0f;
        for (; child != null; child = child.getNext()) {
            final float width = child.getExtent((byte)0);
            float left = (viewWidth - width) / 2.0f + margin / 2.0f;
            if (left < margin) {
                left = margin;
            }
            array[index][0] = (int)left;
            array[index][1] = (int)top;
            array[index][2] = (int)child.getExtent((byte)0);
            array[index][3] = (int)child.getExtent((byte)1);
            ++index;
            top += child.getExtent((byte)1) + gap;
            maxWidth = Math.max(maxWidth, width + 2.0f * left);
        }
        return array;
    }
    
    @Override
    public short[] computeFitScales(TextEditor editor)
    {
        final short[] fitScale = new short[3];
        final DocumentModel doc = editor.getDocument();
        final AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
        long pageBreak = editor.getCaret().getDot();
        if (TextEditUtil.getTypeBits(pageBreak) == 5764607523034234880L) {
            final ISolidObject object = editor.getShapeMediator().getView().getEditObject();
            if (object != null) {
                pageBreak = SelectionUtil.getEditObjectPosition(editor, object);
            }
        }
        final TextRun run = doc.getLeafElement(pageBreak);
        final CellRef ref = run.getCellRef();
        
        double vw;
        double vh;
        if (editor.getMainControl().getSettingStore().hasSetting(84)) {
            vw = editor.getViewportSize().getWidth() - 90.0;
            vh = editor.getViewportSize().getHeight() - 45.0;
        }
        else {
            vw = editor.getViewportSize().getWidth() - 65.0;
            vh = editor.getViewportSize().getHeight() - 20.0;
        }
        
        final short[] cellAttrs = sm.getCellAttrs(ref);
        float wp = sm.getCellWidth(cellAttrs) * DlgUtility.POINT_TO_PIXEL;
        float hp = sm.getCellHeight(cellAttrs) * DlgUtility.POINT_TO_PIXEL;
        fitScale[0] = (short)(100.0 * (vw / wp));
        
        final short[] paragraphAttrs = sm.getParagraphAttrs(ref);
        float vw2 = wp - sm.getMeasureOf(paragraphAttrs) * DlgUtility.POINT_TO_PIXEL - sm.getRightIndent(paragraphAttrs) * DlgUtility.POINT_TO_PIXEL + 10.0f;
        fitScale[1] = (short)(100.0 * (vw / vw2));
        
        if (editor.getViewType() == 5) {
            final int p = editor.getTopInset();
            hp += p;
            wp += p;
        }
        // As in fitZoomTo mode 3, view type 5 has already added the top inset to both sizes.
        fitScale[2] = (short)(100.0 * Math.min(vw / wp, vh / hp));
        
        fitScale[0] = (short)Math.min(Math.max(fitScale[0], 10), 500);
        fitScale[1] = (short)Math.min(Math.max(fitScale[1], 10), 500);
        fitScale[2] = (short)Math.min(Math.max(fitScale[2], 10), 500);
        
        return fitScale;
    }
    
    @Override
    public void reapplyZoom(TextEditor editor) {
        setBaseZoom(editor, ZoomController.baseZoom);
    }

    @Override
    public int setBaseZoom(TextEditor editor, int zoom) {
        baseZoom = zoom;
        
        final Container2 documentLayout = editor.getHandle().getHost().getDocumentLayout();
        
        // Calculate text zoom
        ZoomController.textZoom = LayoutUtils.computeShrinkPercent(editor);
        if (ZoomController.textZoom <= 0) {
            ZoomController.textZoom = 1;
        }
        
        if (documentLayout != null && documentLayout.getLayoutType() == 10) {
            final PageLayoutView container = (PageLayoutView)documentLayout;
            if (container.getViewMode() == 43) {
                container.fireItemChangedNoLayout(container.getDocumentModel(), container.getItemAsPage(0), 1);
            }
        }
        
        return zoom;
    }

    @Override
    public int getBaseZoom() {
        return ZoomController.baseZoom;
    }

    @Override
    public int getCachedZoom() {
        return cachedZoom;
    }
    
    @Override
    public void setCachedZoom(int value) {
        cachedZoom = value;
    }
    
    @Override
    public int getPendingMode() {
        return pendingMode;
    }
    
    @Override
    public void setPendingMode(int value) {
        pendingMode = value;
    }

    @Override
    public void clearLayoutSlot(int mode, TextEditor editor) {
    	if (editor != null) {
	        if (mode == 1) {
	            editor.setStartStyle(null);
	        }
	        else if (mode == 3) {
	            editor.setMiddleStyle(null);
		        ZoomController.pendingMode = -1;
	        }
	        else if (mode == 5) {
	            editor.setEndStyle(null);
	        }
    	}
    }
}
