/*
 * Shows the current page of a DocumentModel as a Swing view and keeps the view's size, location
 * and zoom in step with that page. The constructor sets the inherited layout's page size and
 * aspect from the model and registers the view with the model; dispose undoes this and clears its
 * references. Painting starts in paintBackLayer, which draws the page frame and then passes the
 * page's object group to paintObjects. Size and zoom changes from updateLayoutSize, setViewScale
 * and setAutoScroll go to updateLayout, which writes size, offset and zoom back to the page.
 * layoutPending marks that the other slides still need the same update, which resizeOtherPages
 * applies.
 */
package app.slide.view;

import game.commonkit.ObjectRenderUtil;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.AppContext2;

import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeController;
import app.sheet.edit5.EditorHelper;
import app.imagecache.DocumentModel;
import app.imagecache.SlideMode;
import app.imagecache.SlideUtils;
import app.slide.model.layout.HeaderFooterInfo;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.slide.model.layout.SlideObjectGroup;
import app.grid.header.PageViewController;
import app.ruler.RulerComponent;
import app.dialog.numbering.FontProvider;
import app.editor.input.TextContent;
import app.view.layout.event.SlideEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class SheetPageView extends SlideView2 {
    private PageViewController pageHandler;
    /**
     * Created lazily by getHighlight and reused after that; dispose clears it.
     */
    private PanelRefresher refreshTask;
    private AppContext2 mainControl;
    DocumentModel model;
    static Point2D zeroPoint = new Point2D.Double(0.0, 0.0);
    /**
     * Shared Dimension returned by several getters, so a caller's result changes on the next call;
     * several methods also replace it with a newly computed Dimension.
     */
    private Dimension sizeCache = new Dimension();
    static Point2D zeroPointAlt = new Point2D.Double(0.0, 0.0);
    /**
     * Set when the stored view size or the zoom changes; cleared by resizeOtherPages or
     * setLayoutPending(false).
     */
    private boolean layoutPending;
    /**
     * Despite the names, these hold the last width and height passed to updateLayoutSize. They are
     * written to each page as its offset and compared with the page's offset to decide whether a
     * relayout is due.
     */
    protected int offsetX, offsetY;

    public SheetPageView(ShapeController control) {
        this(control, true);
    }

    public SheetPageView(ShapeController control, boolean usesScrollView) {
        super(control, usesScrollView);

        // The controller's model must be a DocumentModel, or the cast throws ClassCastException.
        this.model = (DocumentModel) control.getModel();
        this.mainControl = control.getMainControl();

        this.layout.setSlideshow(model);

        this.layout.setPageSize(model.getSlideSize());
        // Aspect is height over width, e.g. a 960x540 slide gives 540/960 = 0.5625.
        this.layout.setAspect(model.getSlideSize().getHeight() /
                model.getSlideSize().getWidth());
        
        // Runs last so that model is already set; registerListeners reads it.
        registerListeners();

    }

    protected void registerListeners() {
        this.model.addView(this);
        this.model.addStateChangeListener(this);
    }

    /**
     * Must run while model is still set; dispose calls it before clearing the field.
     */
    protected void unregisterListeners() {
        this.model.removeView(this);
        this.model.removeStateChangeListener(this);
    }

    @Override
    public String getName() {
        return ".P00";
    }

    /**
     * Returns the handler given to setPageHandler, which is null until that call.
     */
    public PageViewController getMultiScreenMode() {
        return pageHandler;
    }

    public void setPageHandler(PageViewController pageHandler) {
        this.pageHandler = pageHandler;
    }

    @Override
    public boolean isSnapEnabled() {
        // These getters fall back to defaults (false, zoom 0.2, no guides) once dispose has
        // cleared model.
        return model != null? model.isSnapEnabled() : false;
    }

    @Override
    public boolean isGridVisible() {
        return model != null? model.isGridVisible() : false;
    }

    @Override
    public boolean isGuideVisible() {
        return model != null? model.isGuideVisible() : false;
    }

    @Override
    public boolean isRulerVisible() {
        return model != null? model.isRulerVisible() : false;
    }

    @Override
    public float getZoomScale() {
        return model != null? model.getBaseScale() : 0.2f;
    }

    @Override
    public SlideMode getGuides() {
        return model != null? model.getSlideMode() : null;
    }
    
    @Override
    public void paintBackLayer(Graphics2D g, double scaleX, double scaleY,
            Point2D pos) {
        if (model != null) {
            // Saves the model's index in ShapeUtil before any shape is drawn.
            ShapeUtil.setSavedIndex(model.getIndex());
        }
        Rectangle bounds = layout.getBounds();
        // With no frame rectangle, nothing is painted at all.
        if (bounds == null) {
            return;
        }
        SlideLayout currentDraw = (SlideLayout) getCurrentPage();
        
        // Moves the origin so the frame rectangle's top-left corner lands at pos.
        g.translate((int) pos.getX() - bounds.x, (int) pos.getY() - bounds.y);

        // 画幕布底部的阴影
        if (!this.mainControl.borderVisible) {
            g.setPaint(Color.black);
            // The black shadow is the frame filled again after a shift of 5 DPI-adjusted pixels
            // right and down.
            g.translate(UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(5));
            g.fill(bounds);
            g.translate(-UIConstants.DPIAdjust(5), -UIConstants.DPIAdjust(5));
        }

        /**先将幕布全部填充为白色**/
        Paint fillPaint = Color.white;
        g.setPaint(fillPaint);
        g.fill(bounds);

        // The page's own background paint replaces the white only when the model index is 0;
        // otherwise the frame gets white a second time.
        if (this.getModel4().getIndex() == 0) {
        	fillPaint = currentDraw.getBackgroundPaint(bounds);
        }
        g.setPaint(fillPaint);
        
        RenderingHints hints = g.getRenderingHints();
        // Bicubic interpolation is used only while the background is filled; the saved hints are
        // restored right after.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        /**填充幕布区域**/
        g.fill(bounds);
        g.setRenderingHints(hints);
        
        // The outline is black when the border flag is off, which matches the black shadow drawn
        // above.
        g.setPaint(this.mainControl.borderVisible ? PaintGraphics.slideBorderColor : Color.black);
        g.draw(bounds);
        // The y term re-reads layout.getBounds() instead of using bounds, so it exactly reverses
        // the earlier translate only while the frame rectangle has not changed during painting.
        g.translate(-((int) pos.getX() - bounds.x), -((int) pos.getY() - layout.getBounds().y));

        // Group pages and hidden pages show only the frame, with no objects.
        if (currentDraw == null || currentDraw.isGroup()) {
            return;
        }
        if(currentDraw != null && currentDraw.isHidden()){
        	return;
        }

        paintObjects(g, currentDraw.getObjectGroup(), currentDraw, scaleX, scaleY, pos);
    }

    /**
     * Paints an object group's shapes onto a page. Objects that are hidden, master placeholders,
     * or outside the clip are skipped. Header, date, number and footer placeholders are gated by
     * the page's flags.
     */
    protected void paintObjects(Graphics2D g, SlideObjectGroup ch, SheetModel page,
                                    double scaleX, double scaleY, Point2D pos) {
            if (ch == null || page == null) {
            	return;
            }
            ISolidObject[] objects = ch.getObjects();
            // The clip is read once. Each object's show bounds are transformed by scale and pos
            // and tested against it; a null clip lets every object through.
            Shape clipArea = g.getClip();

            if (objects != null) {
            	// Order of entries: header, date, page number, footer.
            	String[] placeholderText = null;

    			boolean usesNumbering = page.getDocument().usesNumbering();
    			// The number is the document's offset for this page plus its selection index, e.g.
    			// an offset of 1 and an index of 2 give 3.
    			int slideIndex = page.getDocument().getNumberOffset(page)
    					+ page.getDocument().getSelectionIndex();

            	StringBuffer buf = new StringBuffer();
                
                if (usesNumbering)	{
                	// With numbering on, the number is formatted in the document's numbering
                	// style; otherwise its plain decimal form is used.
                	FontProvider.appendNumber(slideIndex, (byte)page.getDocument().getNumberingStyle(), buf);
                }
                
                // Pages that are neither slide kind nor layout kind leave placeholderText null,
                // and that null is passed on to paintShape.
                if (page.isPresentation())	{
                	placeholderText = new String[]{
                			page.hasHeader() ? page.getHeader() : "",
                			page.hasDate() ? page.getDate() : "",
							usesNumbering ? buf.toString() : String.valueOf(slideIndex),
                			""
                	};
                } else if (page.isGroupKind5()) {
                	// Layout-kind pages take all four texts from their header-footer info, so the
                	// footer is filled here.
                	HeaderFooterInfo hfInfo = ((ShapeCollection) page).getHeaderFooter();
                	placeholderText = new String[]{
							hfInfo.hasHeader() ? hfInfo.getHeader() : "",
							hfInfo.hasDate() ? hfInfo.getDate() : "",
							usesNumbering ? buf.toString() : String.valueOf(slideIndex),
							hfInfo.hasFooter() ? hfInfo.getFooter() : ""
                	};
                }
                for (int i = 0; i < objects.length; i++) {
                	if (objects[i].getHide() != 0){
                		continue;
                	}
                    if (objects[i] != null) {
                        if (!ShapeUtil.isPlaceholderOfMaster(objects[i]) &&
                                (clipArea == null ||
                                        clipArea.intersects(ObjectRenderUtil.transformShape
                                                (objects[i].getShowBounds(1), scaleX, scaleY, pos).getBounds()))) {
                            SlideUtils.applyStyle(objects[i], page);


                            int type = objects[i].getPlaceHolderType();
                            // Only text-content objects with a nonzero placeholder type go through
                            // the gating below. A text placeholder on a page of neither kind is
                            // not painted at all. Objects that are not text placeholders are
                            // painted directly in the else branch.
                            if (objects[i].getDataByPointer() != null && objects[i].getDataByPointer() instanceof TextContent && type != 0) {
                            	DocumentModel dm = page.getDocument();
                            	if (page.isPresentation()){
                                	boolean showPlaceholder = true;
                                	// On a customized page of a document that is not local-only,
                                	// types 6 to 9 are all suppressed.
                                	if (page.isCustomized() && !dm.isLocalOnly()){
                                		showPlaceholder = false;
                                	}
                                	// Type 6 is gated by hasDate, 7 by hasSlideNumber, 8 by
                                	// hasHeader and 9 by hasFooter. Each one shows only if the
                                	// page has no child of its own of that type. Every other type
                                	// is always painted.
                                	switch(type){
                                	case 6:
                                		if (page.getChild(type) == null && page.hasDate() && showPlaceholder){
                                			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                		}
                                		break;
                                	case 7:
                                		if (page.getChild(type) == null && page.hasSlideNumber() && showPlaceholder){
                                			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                		}
                                		break;
                                	case 8:
                                		if (page.getChild(type) == null && page.hasHeader() && showPlaceholder){
                                			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                		}
                                		break;
                                	case 9:
                                		if (page.getChild(type) == null && page.hasFooter() && showPlaceholder){
                                			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                		}
                                		break;
                                	default:
                                		paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                	}
                            	}
                            	else if (page.isGroupKind5()){
                            		HeaderFooterInfo hfInfo = ((ShapeCollection) page).getHeaderFooter();
                            		// Same type-to-flag pairing as above, but checked only against
                            		// the header-footer info, with no child or customization test.
                            		switch(type){
                                	case 6:
                                		if (hfInfo.hasDate()){
                                			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                		}
                                		break;
                                	case 7:
                                		if (hfInfo.hasSlideNumber()){
                                			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                		}
                                		break;
                                	case 8:
                                		if (hfInfo.hasHeader()){
                                			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                		}
                                		break;
                                	case 9:
                                		if (hfInfo.hasFooter()){
                                			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                		}
                                		break;
                                	default:
                            			paintShape(g, objects[i], placeholderText, scaleX, scaleY, pos);
                                	}
                            	}
                            } else {
                            	objects[i].setisOutline(false);
                            	// Non-placeholder objects are painted with outline off, using the
                            	// mediator model's index and this view's cell range.
                            	objects[i].paint(g, scaleX, scaleY, pos, false, false, -1, ((DocumentModel) mediator.getModel()).getIndex(), false, this.cellRange);
                            }
                            SlideUtils.applyStyle(objects[i], ch);
                        }
                    }
                }

            } else {
            	return;
            }
        }


    public int getRowCount() {
        SheetModel page = getCurrentPage();
        if (page != null) {
            // The page height in pixels, or the layout's view height when there is no page.
            return page.getHeight();
        } else {
            return layout.getViewHeight();
        }
    }

    @Override
    public int getTotalHeight() {
        SheetModel page = getCurrentPage();
        if (page != null) {
            // One page height per layer, e.g. a height of 540 with a layer count of 3 gives 1620.
            return page.getHeight() * model.getLayerCount();
        } else {
            return layout.getViewHeight() * model.getLayerCount();
        }
    }

    @Override
    public Dimension getOverlaySize() {
        SheetModel page = getCurrentPage();
        if (page != null) {
            // Width is 3 DPI-adjusted pixels less than the page width; height stacks every slide,
            // e.g. 540 times 10 slides gives 5400.
            sizeCache.setSize(page.getWidth() -
            		UIConstants.DPIAdjust (3),
                    page.getHeight() * model.getSlideCount());
            return sizeCache;
        } else {
            sizeCache.setSize(0, 0);
            return sizeCache;
        }

    }

    private void relayout(boolean animation) {
        // Not forced, so it only acts when the zoom or the stored size differs from the page's.
        updateLayout(animation, false);
    }

    private void updateLayout(boolean animation, boolean force) {
        SheetModel cPage = getCurrentPage();
        // Skips all layout work, apart from the final repaint, when the page already has this zoom
        // and these offsets, unless force is set.
        if (cPage != null && (layout.getZoom() != cPage.getScale() ||
        		offsetX != cPage.getOffsetX() ||
        		offsetY != cPage.getOffsetY() ||
        		force)) {
        	sizeCache = computeDefaultDimension();
        	
            if (animation)	{
                // With animation, the component is resized at the origin before the page takes the
                // new size.
                setBounds(0, 0, sizeCache.width, sizeCache.height);
            }
                
            cPage.setSizeAndOffset(sizeCache.width, sizeCache.height,
            		offsetX, offsetY);
            cPage.setScale(layout.getZoom());
            if (this.isCentered())	{
            	Point2D vp = getViewLocation();
            	Point op = getScrollOrigin();
            	int vx = getPanOffsetX();
                int vy = getPanOffsetY();
                // A zero pan offset is replaced by the negated scroll origin. E.g. pan 0, origin x
                // 40 and view x 100 give vx = -40, and location x = -(-40 + 100) = -60.
                if(vx==0){
                	vx = -op.x;
                }
                if(vy == 0){
                	vy = -op.y;
                }

                setLocation(-(vx  + (int)vp.getX()),
                            -(vy  + (int)vp.getY()));
            }
            else {
                // When not centered, the component is placed at the margins from getMarginX and
                // getMarginY.
                setLocation(getMarginX(), getMarginY());
            }
        	revalidate();
            refreshEditor();
            resetEditorBounds();

            // Only when the OS constant is 0, OLE editing is ended and OLE content refreshed after
            // the move.
            if (UIConstants.OS == 0){
            	mediator.exitOleCtrlEdit();
            	refreshOle();
            	refreshOleView();
            }

        }
        repaint();
    }
 

    @Override
    public void setLayoutSize(int width, int height) {
        updateLayoutSize(width, height, false);
    }

    @Override
    public void updateLayoutSize(int width, int height, boolean animation) {
        // Ignored after dispose.
        if (model == null) {
        	return;
        }
        // The flag is only raised here, never cleared, so an earlier pending change is kept.
        layoutPending |= !(offsetX == width && offsetY == height);
        // The new size is stored even when no relayout follows. As a result, the next updateLayout
        // compares pages against it.
        offsetX = width;
        offsetY = height;
        // Relayout happens only when the frame is missing or the layout's view size differs; it is
        // then forced, whatever the page holds.
        if (layout.getBounds() == null
        		|| layout.getViewWidth() != width
        		|| layout.getViewHeight() != height) {
        	repaint();
            resetAutoScroll(true);
            layout.setViewSize(offsetX, offsetY);
            updateLayout(animation, true);
        }
    }
    
	@Override
	public void setViewScale(double scale){
		// Zero or negative scales are ignored.
		if	(scale > 0)	{
			double oldScale = layout.getZoom();
			resetAutoScroll(true);
			layout.setZoom(scale);
			// Changes smaller than 0.01 do not relayout. Instead applyZoom is given the old scale
			// and the view repaints, e.g. 1.0 to 1.005 only repaints. In this branch the scales
			// always differ, so layoutPending is set.
			if (Math.abs(oldScale - scale) >= 0.01){
				layoutPending |= scale != oldScale;
				relayout(false);
			}
			else {
				layout.applyZoom(oldScale);
				repaint();
			}
		}
	}
	
	@Override
	public void setAutoScroll(boolean fitWidth) {
		// Does nothing unless the fit mode actually changes. The zoom that mode produces then goes
		// through the same 0.01 threshold as setViewScale.
		if	(layout.isAutoFit() != fitWidth)	{
			resetAutoScroll(true);
			double oldScale = layout.getZoom();
			layout.setAutoFit(fitWidth);
			double newScale = layout.getZoom();
			if (Math.abs(oldScale - newScale) >= 0.01){
				layoutPending |= newScale != oldScale;
				relayout(false);
			}
			else {
				layout.applyZoom(oldScale);
				repaint();
			}
		}
	}
		
	@Override
	public double getViewScale()	{
		return layout.getZoom();
	}

    @Override
    public boolean updateBoundsIfNeeded() {
    	// No size stored yet (width 0), so there is nothing to update.
    	if (offsetX == 0) {
    		return false;
    	}
    	// While locked, it reports an update without doing any work.
    	if	(locked.isSet()) {
    		return true;
    	}
        resetAutoScroll(true);
        sizeCache = computeDefaultDimension();
        SheetModel page = getCurrentPage();
        // A new computed size resizes the component and the page and lays out the page's group or
        // children, then returns true.
        if (page != null &&
                (sizeCache.width != page.getWidth() ||
                        sizeCache.height != page.getHeight())) {
            setBounds(getBounds().x, getBounds().y, sizeCache.width, sizeCache.height);
            page.setSizeAndOffset(sizeCache.width, sizeCache.height, offsetX, offsetY);
            page.setScale(layout.getZoom());
            setLocation(getMarginX(), getMarginY());
            refreshEditor();

            layoutPage((SlideLayout) page);


            revalidate();
            repaint();
            return true;
        } else {
            Point2D vloc = getViewLocation();
            refreshEditor();
            // Same size: returns false only when the view location equals lastLocation, which
            // getViewLocation records when it recomputes.
            if(lastLocation != null && 
            	(int)vloc.getX() == lastLocation.x &&
            	(int)vloc.getY() == lastLocation.y){
            	return false;
            }
            repaint();
            return true;
        }
    }

    @Override
    public Dimension getPreferredSize() {
        if (layout == null) {
            Dimension ps = model.getSlideSize();
            // Without a layout, a third of the slide size is used, e.g. 960x540 becomes 316x178
            // after truncation.
            sizeCache.setSize((int) (ps.width * 0.33), (int) (ps.height * 0.33));
            return sizeCache;
        } else {
            SheetModel page = getCurrentPage();
            if (page != null) {
                sizeCache.setSize(page.getWidth(), page.getHeight());
                return sizeCache;
            } else {
                sizeCache.setSize(0, 0);
                return sizeCache;
            }
        }
    }

    @Override
    protected Point getScrollOrigin() {
        if (layout != null && layout.getBounds() != null) {
            // Returns the frame's top-left corner in the shared tmpLocation point.
            tmpLocation.setLocation(layout.getBounds().x,
            		layout.getBounds().y);
            return tmpLocation;
        }
        tmpLocation.setLocation(super.getViewLocation());
        return tmpLocation;
    }

    @Override
    public Point2D getViewLocation() {
        // While the system context is active, the cached origin is returned without recomputing.
        if (model.getSystemContext() != null && model.getSystemContext().isActive()) {
            return viewOrigin;
        }
        if (layout != null && layout.getBounds() != null) {
            if (needsLocationUpdate) {
                int prevX = (int)viewOrigin.getX(),
                		prevY = (int)viewOrigin.getY();

                int hgth;

                // The origin is the frame corner plus the preferred content size. It is recomputed
                // only when needsLocationUpdate is set, and the flag is then cleared.
                sizeCache = computePreferredContentSize();

                hgth = sizeCache.height;
                viewOrigin.setLocation(layout.getBounds().x + sizeCache.width,
                        layout.getBounds().y + hgth);
                // Each coordinate is kept at no less than 8 DPI-adjusted pixels, e.g. an x of 3
                // becomes 8.
                if((int)viewOrigin.getX() < UIConstants.DPIAdjust (8)) {
                	viewOrigin.setLocation(UIConstants.DPIAdjust (8), viewOrigin.getY());
                }
                if((int)viewOrigin.getY() < UIConstants.DPIAdjust (8)) {
                	viewOrigin.setLocation(viewOrigin.getX(), UIConstants.DPIAdjust (8));
                }
                needsLocationUpdate = false;
                if(lastLocation == null){
                	lastLocation = new Point();
                }
                // Keeps the previous origin for the comparison in updateBoundsIfNeeded.
                lastLocation.setLocation(prevX, prevY);
            }
            return viewOrigin;
        } else {
            return super.getViewLocation();
        }
    }


    public DocumentModel getModel4() {
        return model;
    }

	@Override
    public void dispose() {
		// Listeners are removed before model is cleared, because unregisterListeners needs it.
		unregisterListeners();
        model = null;
        pageHandler = null;
        refreshTask = null ;
        super.dispose();
    }

    public void setPrintMode3(boolean status) {
    }

    @Override
    public double getBaseScale() {
        if (layout != null) {
            // Zoom comes from the layout's view width and height and this view's padding; without
            // a layout it is 1.
            return this.layout.computeZoom(false,
                    layout.getViewWidth(), layout.getViewHeight(),
                    this.getPadding());
        }
        return 1;
    }

    @Override
    public void requestFocus() {
    	AppContext2 ch2 = model.getSystemContext().getAppContext();
    	// Focus goes to the editor panel only when exactly one item is selected, selectEquation is
    	// not -1 and the panel is active. In every other case this view takes focus.
    	if(ch2.getSelectionState().selectSize == 1 && ch2.getSelectionState().selectEquation !=-1){
    		if(ch2.getEditorPanel().isActive()){
    			((JComponent)ch2.getEditorPanel()).requestFocus();
    		}else{
    			super.requestFocus();
    	   }

    	}else{
    		super.requestFocus();
    	}
    }

    public RulerComponent getHeaderEditor() {
        // Header and footer editors are the viewport's current and next canvases.
        return model.getViewport().getCurrentCanvas();
    }

    public RulerComponent getFooterEditor() {
        return model.getViewport().getNextCanvas();
    }

    public void refreshEditor() {
        RulerComponent header = getHeaderEditor();
        RulerComponent footer = getFooterEditor();
        // Nothing happens unless at least one editor exists.
        if (header != null || footer != null) {
        	// Also skipped when the feature option is off or the viewport mode is 9.
        	if (!model.getSystemContext().getAppContext().getOptions().isFeatureEnabled()  ||
        			model == null ||
        			model.getSystemContext() == null ||
        			model.getViewport().getCurrentMode() == 9) {
        			return;
            }
	        if (EditorHelper.updateCursorOverlay(this, getModel4())){
	            // The highlight task is queued on the event thread only when the cursor overlay
	            // reports a change.
	            SwingUtilities.invokeLater(getHighlight());
	        }
        }

    }

    public PanelRefresher getHighlight() {
    	if	(refreshTask == null)	{
    		refreshTask = new PanelRefresher(this);
    	}
    	return refreshTask;
    }

    @Override
    public void paintObjects(Graphics2D g, ISolidObject[] objects,
                                double scaleX, double scaleY, Point2D pos,
                                ObjectMediatorHub mediatorHub) {
        super.paintObjects(g, objects, scaleX, scaleY, pos, mediatorHub);
    }


    @Override
    protected int getPageIndex() {
        SheetModel page = getCurrentPage();
        // Requires a current page; there is no null check.
        return page.getIndex();
    }

    @Override
    public Point getScrollPosition() {
        SheetModel page = getCurrentPage();
        int index = model.getLayerCount();
        Point location = getLocation();
        // x is the negated component x. y is the page height times the layer count minus the
        // component y, e.g. 540 * 2 - (-100) = 1180.
        location.x = -location.x;
        if (page != null) {
            location.y = page.getHeight() * index - location.y;
        }
        return location;
    }


    public void resetBounds() {
        // Painting stays suspended until setPaintSuspended(false), as called by refreshPages, even
        // when there is no page.
        paintSuspended = true;
        SheetModel page = getCurrentPage();
        if	(page != null)	{
            // A page whose zoom or offsets are stale is relaid out; otherwise the component is
            // just placed at the margins with the page's size.
            if (layout.getZoom() != page.getScale() ||
            		offsetX != page.getOffsetX() ||
            		offsetY != page.getOffsetY())	{
                relayout(false);
            }
            else	{
            	setBounds(getMarginX(), getMarginY(),
            			page.getWidth(), page.getHeight());
            }
        }
    }

    /**
     * Fits the view to the page the model now shows, brings the other pages to its scale when a
     * layout is pending, and paints again.
     */
    public void refreshPages() {
        resetBounds();
        if (layoutPending) {
            resizeOtherPages();
        }
        setPaintSuspended(false);
    }

    public void setLayoutPending(boolean layoutPending) {
        this.layoutPending = layoutPending;
    }

    public boolean isLayoutPending() {
        return layoutPending;
    }

    public void resizeOtherPages() {
        // Every slide except the one at index getLayerCount() gets its computed size, the stored
        // offsets and the current zoom.
        int cIndex = model.getLayerCount();
        int sc = model.getSlideCount();
        for (int i = 0; i < sc; i++) {
            if (i != cIndex) {
                SheetModel p = model.getSlide(i);
                sizeCache.setSize(computeDimensionFor(p));
                p.setSizeAndOffset(sizeCache.width, sizeCache.height, offsetX, offsetY);
                p.setScale(layout.getZoom());
            }
        }
        layoutPending = false;
    }

    @Override
    public void onModelEvent(SlideEvent e) {
        super.onModelEvent(e);

    	// Event types are handled in groups: 108/126, 109/127, 110/128 and 111/122/129. Each group
    	// marks objects dirty or resets auto scroll, then repaints.
    	if (e.getType() == 108 || e.getType() == 126) {
    		objectsDirty = true;
    		
            // Layout refresh runs only while the view is visible and has a layout.
            if (this.layout != null && this.isVisible()) {

                this.resetAutoScroll(true);


                this.revalidate();
                if (this.pageHandler != null) {
                    pageHandler.refreshPosition(this.model.getLayerCount());
                }
                repaint();
            }

    	} else if (e.getType() == 109 || 
        		   e.getType() == 127) {
            objectsDirty = true;					
            resetAutoScroll(true);
            getMultiScreenMode().getScrollHelper().refresh();
            revalidate();
            repaint();
            if (pageHandler != null) {
                pageHandler.selectPage(model.getLayerCount());
            }
        }
        else if(e.getType() == 110 ||
                e.getType() == 128) {
            objectsDirty = true;
            if (pageHandler != null) {
                mediator.resetCursor();

                int cp = model.getLayerCount();
                // np is the event's slide index. While editing, that slide is sized at the current
                // scale before selection moves. In both branches everything is deselected.
                int np = e.getSlideIndex();
                if (isEditing() == true) {
                    mediator.deSelectAll(true);
                    double scale = getViewScale();
                    SheetModel sheet = model.getSlide(np);
                    if (sheet != null) {
                        sizeCache = computeDimensionFor(sheet);
                        sheet.setSizeAndOffset(sizeCache.width, sizeCache.height,
                        		offsetX, offsetY);
                        sheet.setScale(scale);
                    }
                } else {
                    mediator.deSelectAll(true);
                }
                resetAutoScroll(true);
                // The handler is told to refresh only when the event's slide differs from the
                // index getLayerCount() returns.
                if (np != cp) {
                    pageHandler.refreshPosition(cp);
                }
            }
            // Clears the clip shape so the next paint does not reuse it.
            this.clipShape = null;
            repaint();
        }
        else if (e.getType() == 122 || 
        		e.getType() == 111 || 
        		e.getType() == 129) {
              resetAutoScroll(true);
              pageHandler.refreshPosition(model.getLayerCount());
              repaint();
          }

    }

    public SheetModel getCurrentPage() {
        // Null after dispose, which makes the size getters return empty or fallback values.
        if (model != null) {
            return model.getCurrentPage();
        } else {
            return null;
        }
    }

    @Override
    ISolidObject[] getObjectsByView(int index) {
        // Takes the children of the model slide at that index.
        return model.getSlide(index).getChildren();
    }

    @Override
    public ISolidObject[] getCurrentObjects() {
        ISolidObject[] objects = null;
        SheetModel page = getCurrentPage();
        if (page != null) {
            objects = page.getChildren();
        }
        return objects;
    }

    private void layoutPage(SlideLayout slide) {
        // For a group, every layout with that group id that has positive width and is not hidden
        // is sized at the current zoom, then its children are laid out.
        if (slide.isGroup()) {
            SlideLayout[] slides = model.getLayoutsOf(slide.getGroupId());
            int count = 0;
            if (slides != null) {
                count = slides.length;
            }
            for (int i = 0; i < count; i++) {
            	if (slides[i].getWidth() <= 0){
            		continue;
            	}

            	if(slides[i].isHidden()){
            		continue;
            	}


                Dimension sz = computeDimensionFor(slides[i]);
                slides[i].setSizeAndOffset(sz.width, sz.height,
                		offsetX, offsetY);
                slides[i].setScale(layout.getZoom());
                layoutChildren(slides[i]);
            }
        } else {
            layoutChildren(slide);
        }
    }

    /**
     * Layout all children of this layout.
     */
    private void layoutChildren(SlideLayout layout) {
        // The parameter hides the layout field, so layout here means the argument.
        PresentationSlide[] slides = layout.getChildSlides();
        int count = 0;
        if (slides != null) {
            count = slides.length;
        }
        for (int i = 0; i < count; i++) {
        	if (slides[i].getWidth() <= 0){
        		continue;
        	}
        	if(slides[i].isHidden()){
        		continue;
        	}
                // Each shown child keeps its own size, but its offset is reset to 0,0.
                slides[i].setSizeAndOffset(slides[i].getWidth(), slides[i].getHeight(),
                		0, 0);
        }
    }

    @Override
    public int getMarginX(){
    	Point2D vl = getViewLocation();
    	Point op = getScrollOrigin();
        // The margin is the negated distance from the scroll origin to the view location, e.g. a
        // view x of 48 with an origin x of 40 gives -8.
        return (int)-(vl.getX() - op.x);
    }

    @Override
    public int getMarginY(){
    	Point2D vl = getViewLocation();
    	Point op = getScrollOrigin();
        return  (int)-(vl.getY() - op.y);
    }


}
