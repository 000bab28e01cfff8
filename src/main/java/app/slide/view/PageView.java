/*
 * Paints a slide page's background and content for a document model and keeps layout zoom and
 * component bounds in step with the viewport size. With layout bounds and not suppressed it draws
 * a shadow, a white page, and a fill either in layout bounds or in a scaled page rectangle, then a
 * border. Otherwise it fills the whole component and stores the page data's fill paint with its
 * slide index and area. Resizing, zoom and auto-fit changes go through updateBounds, which moves
 * the component against the scroll origin, refreshes charts and editor bounds and repaints; model
 * listeners are added in the constructor and removed in dispose.
 */
package app.slide.view;

import app.shape.draw.ShapeUtil;
import app.ui.overlay.OverlayStyle;
import app.imagecache.SlideMode;
import app.slide.model.layout.LayoutItem;
import app.slide.layout.PresentationSlide;
import app.grid.header.ScrollableEditorPanel;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.dialog.texture.GradientFillPaint;
import emo.ebeans.PaintGraphics;
import emo.file.print.LineChain;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class PageView extends SlideView2 {
	/**
	 * While the view is enabled, painting happens only when this is true; a disabled view paints
	 * regardless.
	 */
	private boolean drawBorder;
	/**
	 * Slide index of the page data recorded at the last whole-area fill.
	 */
	private int cachedState;
	private emo.system.AppContext2 appSettings;
	private app.imagecache.DocumentModel model;
	private app.slide.model.layout.LayoutSource pageData;
	private ScrollableEditorPanel sizeHandler;
	/**
	 * Last fill paint computed for the whole area; starts as white.
	 */
	private Paint backgroundPaint;
	/**
	 * Reused rectangle for the whole-component fill; paintBackLayer resets it to the component
	 * size on each paint.
	 */
	private Rectangle cachedBounds;
	/**
	 * Copy of the area last filled with the page data's paint.
	 */
	private Rectangle lastRect;

	public PageView(app.imagecache.DocumentModel model, app.slide.model.layout.LayoutSource pageData, boolean editable, ScrollableEditorPanel sizeHandler) {
		super(model.getSlideshowEnabled(), editable, false);
		this.drawBorder = true;
		this.backgroundPaint = Color.white;
		this.model = model;
		this.appSettings = model.getSystemContext();
		this.pageData = pageData;
		this.sizeHandler = sizeHandler;
		this.layout.setPageSize(model.getSlideSize());
		// Aspect is height over width of the slide size.
		this.layout.setAspect(model.getSlideSize().getHeight() / model.getSlideSize().getWidth());
		this.layout.setSlideshow(model);
		this.addListeners();
	}

	protected void addListeners() {
		// These three listeners are the ones removeListeners drops, so the two methods must stay
		// matched.
		this.model.addStateChangeListener(this);
		this.model.addSlideListener(this);
		this.model.addViewListener(this);
	}

	protected void removeListeners() {
		if (this.model != null) {
			this.model.removeStateChangeListener(this);
			this.model.removeSlideListener(this);
			this.model.removeViewListener(this);
		}

	}

	@Override
	public String getName() {
		return ".P08";
	}

	public Rectangle getCachedBounds() {
		if (this.cachedBounds == null) {
			// Created once at the size current on the first call.
			this.cachedBounds = new Rectangle(0, 0, this.getBounds().width, this.getBounds().height);
		}

		return this.cachedBounds;
	}

	public Rectangle getLastRect() {
		if (this.lastRect == null) {
			this.lastRect = new Rectangle();
		}

		return this.lastRect;
	}

	@Override
	public void paintBackLayer(Graphics2D g, double scaleX, double scaleY, Point2D origin) {
		// Paints only when the view is disabled or the border flag is set.
		if (!this.enabled || this.getDrawBorder()) {
			// Stores the view mode globally; the component-fill branch below reads it back and
			// fills from the page data only when it is 0.
			ShapeUtil.setSavedIndex(this.model.getViewMode());
			if (this.layout.getBounds() != null && !this.suppressed) {
				// Translates so layout bounds land at the origin; undone exactly after the border
				// is drawn.
				g.translate((int)origin.getX() - this.layout.getBounds().x, (int)origin.getY() - this.layout.getBounds().y);
				Paint fill;
				if (!this.appSettings.dark) {
					// drop shadow behind the page
					g.setPaint(Color.black);
					// Shadow 5 pixels down and right, skipped in dark mode; the white page below
					// is drawn either way.
					g.translate(5, 5);
					g.fill(this.layout.getBounds());
					g.translate(-5, -5);
				}

				fill = Color.white;
				g.setPaint(fill);
				g.fill(this.layout.getBounds());
				int layoutType = this.pageData.getLayoutType();
				// Layout type 2 or negative fills the layout bounds; any other type fills a page
				// rectangle of page width by row count in model units, after a translation and
				// scale that are both reversed afterwards.
				if (layoutType == 2 || layoutType < 0) {
					// The page data fill is used only in view mode 0; otherwise the page stays
					// white.
					if (this.model.getViewMode() == 0) {
						fill = this.pageData.getFillPaint(this.layout.getBounds());
					}

					g.setPaint(fill);
					g.fill(this.layout.getBounds());
				} else {
					g.translate(origin.getX(), origin.getY());
					g.scale(scaleX, scaleY);
					Rectangle pageRect = new Rectangle(0, 0, this.model.getPageWidth(), this.model.getRowCount());
					if (this.model.getViewMode() == 0) {
						fill = this.pageData.getFillPaint(pageRect);
					}

					g.setPaint(fill);
					g.fill(pageRect);
					// The scale is undone with reciprocals, so scaleX and scaleY must be non-zero.
					g.scale(1.0D / scaleX, 1.0D / scaleY);
					g.translate(-origin.getX(), -origin.getY());
				}

				g.setPaint(this.appSettings.dark ? PaintGraphics.slideBorderColor : Color.black);
				g.draw(this.layout.getBounds());
				g.translate(-((int)origin.getX() - this.layout.getBounds().x), -((int)origin.getY() - this.layout.getBounds().y));
			} else {
				Paint paint = Color.white;
				Rectangle area = this.getCachedBounds();
				Rectangle bounds = this.getBounds();
				area.x = 0;
				area.y = 0;
				area.width = bounds.width;
				area.height = bounds.height;
				g.setPaint(paint);
				// The white base fill is skipped when LineChain is active and the page data type
				// is 5.
				if (!LineChain.active || this.pageData.getType() != 5) {
					g.fill(area);
				}

				if (this.pageData != null) {
					if (ShapeUtil.getSavedIndex() == 0) {
						Paint fillPaint;
						// Both branches compute the same paint and record slide index and area;
						// they differ only in when the index is stored.
						if (this.cachedState == -1) {
							this.cachedState = this.pageData.getSlideIndex();
							fillPaint = this.pageData.getFillPaint(area);
							this.backgroundPaint = fillPaint;
							this.getLastRect().x = area.x;
							this.getLastRect().y = area.y;
							this.getLastRect().width = area.width;
							this.getLastRect().height = area.height;
						} else {
							fillPaint = this.pageData.getFillPaint(area);
							this.backgroundPaint = fillPaint;
							this.cachedState = this.pageData.getSlideIndex();
							this.getLastRect().x = area.x;
							this.getLastRect().y = area.y;
							this.getLastRect().width = area.width;
							this.getLastRect().height = area.height;
						}

						paint = this.backgroundPaint;
						g.setPaint(paint);
						if (!LineChain.active || this.pageData.getType() != 5) {
							int fillKind;
							// Plain colours, or any paint while the view is disabled, are filled
							// directly; otherwise, with fillKind 0, the paint goes through
							// paintTextureFill and must be a GradientFillPaint.
							if (!(paint instanceof Color) && this.enabled) {
								fillKind = 0;
								if (fillKind != 1 && fillKind != 2) {
									if (fillKind == 3) {
										g.drawImage(((TexturePaint)paint).getImage(), area.x, area.y, area.width, area.height, this);
									} else if (fillKind == 0) {
										ObjectRenderUtil.paintTextureFill(g, (GradientFillPaint)paint, area);
									}
								} else {
									LineChain.fill(g, area);
								}
							} else {
								g.fill(area);
							}
						}
					}

					g.setPaint(Color.black);
				}
			}

			// Page content is painted after the background in both branches.
			this.paintPageContent(g, this.pageData, scaleX, scaleY, origin);
		}
	}

	@Override
	public float getZoomScale() {
		// Returns the document's border ratio only for an active current page with a document;
		// otherwise 0.2.
		if (this.model != null && this.model.getCurrentPage() != null) {
			app.slide.layout.SheetModel sheet = this.model.getCurrentPage();
			return sheet.isActive() && sheet.getDocument() != null ? sheet.getDocument().getBorderRatio() : 0.2F;
		} else {
			return 0.2F;
		}
	}

	@Override
	public SlideMode getGuides() {
		if (this.model != null && this.model.getCurrentPage() != null) {
			app.slide.layout.SheetModel sheet = this.model.getCurrentPage();
			if (sheet.isActive() && sheet.getDocument() != null) {
				// Kinds 0 and 1 take the main mode, kinds 2 and 3 the alt mode, and any other kind
				// gets null.
				if (sheet.getKind() != 0 && sheet.getKind() != 1) {
					return sheet.getKind() != 2 && sheet.getKind() != 3 ? null : sheet.getDocument().getAltMode();
				} else {
					return sheet.getDocument().getMainMode();
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private void paintPageContent(Graphics2D g, app.slide.layout.SheetModel sheet, double scaleX, double scaleY, Point2D origin) {
		if (sheet != null) {
			// Kind 4 pages that are initialized draw nothing here.
			if (sheet.getKind() != 4 || !((PresentationSlide)sheet).isInitialized()) {
				if (!sheet.isActive()) {
					// Inactive sheets paint their layout source's objects: kind 4 uses the slide's
					// layout, other kinds the document's source.
					app.slide.model.layout.LayoutSource source = sheet.getKind() == 4 ? ((PresentationSlide)sheet).getLayout() : sheet.getDocument().getLayoutSource();
					if (source != null && !sheet.isHidden()) {
						super.paintObjects(g, source, sheet, scaleX, scaleY, origin, !sheet.isFlat());
					}

				} else if (sheet.getKind() == 2) {
					LayoutItem item = (LayoutItem)sheet;
					Dimension docSize = this.model.getDocSize();
					// Document size is divided by POINT_TO_PIXEL to go from pixels to points; the
					// model margins are divided by 1000.
					double pageHeight = (double)docSize.height / DlgUtility.POINT_TO_PIXEL;
					double pageWidth = (double)docSize.width / DlgUtility.POINT_TO_PIXEL;
					double leftMargin = this.model.getLeftMargin() / 1000;
					double topMargin = this.model.getTopMargin() / 1000;
					// Paint and stroke are saved and restored around the loop, so the outlines
					// leave the graphics state unchanged.
					Paint oldPaint = g.getPaint();
					Stroke oldStroke = g.getStroke();
					Rectangle2D[] rects = ShapeUtil.computeRectLayout(item.getTitleText(), pageHeight, pageWidth, leftMargin, topMargin, this.model.isLinkedToMaster());

					for(int index = 0; index < rects.length; ++index) {
						Shape shape = ObjectRenderUtil.transformShape(rects[index], scaleX, scaleY, origin);
						// dark outline first, then a white dashed line over it
						g.setPaint(Color.darkGray);
						g.setStroke(OverlayStyle.plainStroke);
						// A null transformed shape is skipped, though its paint and stroke are
						// still set.
						if (shape != null) {
							g.draw(shape);
						}

						g.setPaint(Color.white);
						g.setStroke(ShapeUtil.dashStrokeThick);
						if (shape != null) {
							g.draw(shape);
						}
					}

					g.setStroke(oldStroke);
					g.setPaint(oldPaint);
				}
			}
		}
	}

	@Override
	public void updateLayoutSize(int width, int height, boolean flag) {
		// Passes force as false, so nothing happens unless the size changed or the layout has no
		// bounds.
		this.resize(width, height, flag, false);
	}

	public void resize(int width, int height, boolean flag, boolean force) {
		// Zero or negative sizes are ignored entirely.
		if (width > 0 && height > 0) {
			if (this.layout.getBounds() == null || this.layout.getViewWidth() != width || this.layout.getViewHeight() != height || force) {
				this.sizeHandler.setOffsets(width, height);
				this.resetAutoScroll(true);
				this.repaint();
				boolean vertical = false;
				if (this.model.getCurrentPage() != null) {
					int type = this.model.getCurrentPage().getKind();
					// Kinds 2, 3 and 5 use vertical layout unless the page's document is linked to
					// master; other kinds, or no current page, stay horizontal.
					if (type == 3 || type == 2 || type == 5) {
						app.imagecache.DocumentModel owner = this.model.getCurrentPage().getDocument();
						if (owner != null && owner.isLinkedToMaster()) {
							vertical = false;
						} else {
							vertical = true;
						}
					}
				}

				// The layout gets the new size before updateBounds computes the component size
				// from it.
				this.layout.setViewSizeAndVertical(width, height, vertical);
				this.updateBounds();
			}

		}
	}

	private void updateBounds() {
		Dimension size = this.computeDefaultDimension();
		this.viewOrigin = this.getViewLocation();
		Point scrollOrigin = this.getScrollOrigin();
		// The component is placed at the negated offset of the view origin from the scroll origin,
		// e.g. view origin 120,40 and scroll origin 20,10 give location -100,-30.
		this.setBounds(-((int)(this.viewOrigin.getX() - scrollOrigin.getX())), -((int)(this.viewOrigin.getY() - scrollOrigin.getY())), size.width, size.height);
		// Charts are refreshed after the move, then editor bounds are reset, so editors follow the
		// new page position.
		this.model.getViewport().refreshCharts();
		this.resetEditorBounds();
		this.revalidate();
		this.repaint();
	}

	@Override
	public boolean updateBoundsIfNeeded() {
		this.model.getViewport().refreshCharts();
		return super.updateBoundsIfNeeded();
	}

	@Override
	public void setViewScale(double scale) {
		// Non-positive scales are ignored.
		if (scale > 0.0D) {
			double oldZoom = this.layout.getZoom();
			this.layout.setZoom(scale);
			this.resetAutoScroll(true);
			// A change under 0.01 only reapplies the old zoom and repaints, e.g. 1.000 to 1.005
			// keeps 1.0 without moving the component, while 1.0 to 1.25 recomputes bounds.
			if (Math.abs(oldZoom - scale) >= 0.01D) {
				this.updateBounds();
			} else {
				this.layout.applyZoom(oldZoom);
				this.repaint();
			}

		}
	}

	@Override
	public void setAutoScroll(boolean autoFit) {
		if (this.layout.isAutoFit() != autoFit) {
			// Zoom before the switch is compared with the zoom auto-fit produces, using the same
			// 0.01 threshold as setViewScale.
			double oldZoom = this.layout.getZoom();
			this.resetAutoScroll(true);
			this.layout.setAutoFit(autoFit);
			if (Math.abs(oldZoom - this.layout.getZoom()) >= 0.01D) {
				this.updateBounds();
			} else {
				this.layout.applyZoom(oldZoom);
				this.repaint();
			}

		}
	}

	@Override
	public double getViewScale() {
		return this.layout.getZoom();
	}

	@Override
	public double getWHScale() {
		// Width and height scale are always equal for this view.
		return 1.0D;
	}

	@Override
	public void repaint(ISolidObject[] objects, boolean force) {
		// In advance mode the whole view repaints instead of only the given objects.
		if (!this.advance()) {
			super.repaint(objects, force);
		} else {
			this.repaint();
		}

	}

	@Override
	public void dispose() {
		// Super is disposed first; listeners then come off while the model is still set, and the
		// null model makes later calls skip removal.
		super.dispose();
		if (this.model != null) {
			this.removeListeners();
			this.model = null;
		}

		this.sizeHandler = null;
		this.pageData = null;
		this.appSettings = null;
	}

	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	public boolean getDrawBorder() {
		return this.drawBorder;
	}

	@Override
	public double getBaseScale() {
		if (this.layout != null) {
			boolean vertical = false;
			if (this.model.getCurrentPage() != null) {
				int type = this.model.getCurrentPage().getKind();
				// Same vertical rule as resize, so the computed zoom matches the layout's
				// orientation.
				if (type == 3 || type == 2 || type == 5) {
					app.imagecache.DocumentModel owner = this.model.getCurrentPage().getDocument();
					if (owner != null && owner.isLinkedToMaster()) {
						vertical = false;
					} else {
						vertical = true;
					}
				}
			}

			return this.layout.computeZoom(vertical, this.layout.getViewWidth(), this.layout.getViewHeight(), this.advance());
		} else {
			return 1.0D;
		}
	}

	@Override
	protected int getModeType() {
		// Mode type is the current page kind, or -1 without a current page.
		return this.model.getCurrentPage() != null ? this.model.getCurrentPage().getKind() : -1;
	}
}
