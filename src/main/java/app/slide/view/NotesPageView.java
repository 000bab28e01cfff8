/*
 * A notes-page view whose layout is sized from the model's document size, and which paints the
 * page background, a drop shadow and a border, or a dashed placeholder with a prompt when there
 * are no slides. While an object of placeholder type 12 is edited, beginEdit lowers a reference
 * count and attaches a document listener, and stopEdit detaches it and reinserts the default note
 * text. Model events arrive through onModelEvent because the constructor registers the view as a
 * slide listener. They mark the cached object list dirty, rescroll the page handler and repaint.
 * dispose undoes the listener registrations.
 */
package app.slide.view;

import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import app.shape.draw.ShapeUtil;
import app.doc.util.TextEditor;
import app.clipboard.HitTester;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.sheet.edit5.EditEventHandler;
import app.imagecache.SlideMode;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.grid.header.SimpleRowHeader;
import app.color.picker.TextRenderer;
import app.view.layout.event.SlideEvent;
import app.view.text.event.EditListener;
import app.editor.input.TextContent;
import app.style2.WpDocument;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

public final class NotesPageView extends SlideView {
	/**
	 * Taken from the controller's main control; its dark flag picks every background, fill and
	 * border colour in paintBackLayer.
	 */
	private emo.system.AppContext2 appSettings;
	/**
	 * Optional and set from outside; event handling scrolls it to the current index. dispose
	 * clears it.
	 */
	private SimpleRowHeader pageHandler;
	/**
	 * Created on the first edit of a type-12 object and reused afterwards. Each beginEdit adds it
	 * with mask 16 and stopEdit removes it with the same mask.
	 */
	private EditListener editCallback;

    public NotesPageView(ShapeController controller) {
        super(controller);
		this.appSettings = controller.getMainControl();
		Dimension docSize = this.model.getDocSize();
		this.layout.setPageSize(docSize);
		// The aspect is height over width, so a 1000 by 750 document gives 0.75.
		this.layout.setAspect(docSize.getHeight() / docSize.getWidth());
		// The vertical flag is the negation of isLinkedToMaster. getBaseScale passes the same
		// negated value to computeZoom.
		this.layout.setVerticalFlag(!this.getModel3().isLinkedToMaster());
		this.model.addSlideListener(this);
    }
	
	public void setPageHandler(SimpleRowHeader pageHandler) {
		this.pageHandler = pageHandler;
	}

	public SimpleRowHeader getPageHandler() {
		return this.pageHandler;
	}
	
	@Override
	void registerStateListener() {
	}
	
	@Override
	public boolean isActiveView() {
		// Each of these getters returns a fixed fallback (false, 0.2F or null) when getModel3 is
		// null, instead of dereferencing it.
		return this.getModel3() != null ? this.getModel3().isActive() : false;
	}

	@Override
	public boolean allowsRulerSnap() {
		return this.getModel3() != null ? this.getModel3().isEditable() : false;
	}

	@Override
	public boolean allowsGuideDrag() {
		return this.getModel3() != null ? this.getModel3().isCompact() : false;
	}

	@Override
	public float getZoomScale() {
		return this.getModel3() != null ? this.getModel3().getBorderRatio() : 0.2F;
	}

	@Override
	public boolean isPreviewMode3() {
		return this.getModel3() != null ? this.getModel3().isPinned() : false;
	}

	@Override
	public SlideMode getGuides() {
		return this.getModel3() != null ? this.getModel3().getAltMode() : null;
	}

	@Override
	public void paintBackLayer(Graphics2D g, double scaleX, double scaleY, Point2D origin) {
		if (this.model != null) {
			ShapeUtil.setSavedIndex(this.model.getViewMode());
		}

		g.setColor(this.appSettings.dark ? PaintGraphics.pg_backColor : UIConstants.APP_BACKCOLOR);
		g.fillRect(0, 0, this.getBounds().width, this.getBounds().height);
		if (this.layout.getBounds() != null) {
			// The sheet painted behind the page is the one at index getLayerCount.
			app.slide.layout.ShapeCollection sheet = this.model.getObjectAtIndex(this.model.getLayerCount());
			g.translate((int)this.getViewLocation().getX() - this.layout.getBounds().x, (int)this.getViewLocation().getY() - this.layout.getBounds().y);
			if (this.model.getSlideCount() > 0) {
				Paint fill = Color.white;
				if (!this.appSettings.dark) {
					// drop shadow behind the page
					g.setPaint(Color.black);
					// The black copy is offset by 5 pixels and then covered by the white page,
					// leaving a 5-pixel shadow on the right and bottom. Dark mode skips it.
					g.translate(5, 5);
					g.fill(this.layout.getBounds());
					g.translate(-5, -5);
					g.setPaint(fill);
					g.fill(this.layout.getBounds());
				}

				if (sheet != null && ShapeUtil.getSavedIndex() == 0) {
					fill = sheet.getFillPaint(this.layout.getBounds());
				}

				g.setPaint(fill);
				g.fill(this.layout.getBounds());
				g.setPaint(this.appSettings.dark ? PaintGraphics.slideBorderColor : Color.black);
				g.draw(this.layout.getBounds());
			} else {
				// no slides yet: draw the placeholder prompt
				RenderingHints hints = g.getRenderingHints();
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				g.setPaint(RUIConstants.PG_NOSLIDE_BACK_COLOR);
				g.fill(this.layout.getBounds());
				g.setPaint(RUIConstants.PG_NOSLIDE_BORDER_COLOR);
				g.setStroke(ShapeUtil.dashStrokeThin);
				g.draw(this.layout.getBounds());
				String prompt = "单击此处添加第一张幻灯片";
				Font baseFont = this.font;
				FontMetrics metrics = SheetUtils.getFontMetricsFor(baseFont);
				// The width in font units is divided by 1000 and converted to pixels. The font
				// size then makes the text span the page width. For example, a 600-pixel page and
				// a 40-pixel text width give size 15 when OS is 0, or 600/55 ≈ 10.9 (drawn at 10)
				// otherwise.
				double textWidth = (double)metrics.stringWidth(prompt) / 1000.0D * DlgUtility.POINT_TO_PIXEL;
				final double fontSize = this.layout.getBounds().getWidth() / (textWidth + (UIConstants.OS == 0 ? 0 : 15));
				g.setPaint(RUIConstants.PG_NOSLIDE_FONT_COLOR);
				TextRenderer.drawCentered(g, prompt, new Font(UIConstants.menuFontName, 0, (int)fontSize), this.layout.getBounds());
				g.setRenderingHints(hints);
			}

			g.translate(-((int)this.getViewLocation().getX() - this.layout.getBounds().x), -((int)this.getViewLocation().getY() - this.layout.getBounds().y));
			if (sheet != null && !sheet.isHidden()) {
				// A hidden sheet is skipped. The last argument is true unless the sheet is flat.
				paintObjects(g, this.model.getBackdrop(), sheet, scaleX, scaleY, origin, !sheet.isFlat());
			}
		}

	}

	@Override
	public void dispose() {
		if (this.model != null) {
			this.model.removeStateChangeListener(this);
			this.model.removeSlideListener(this);
		}

		// The handler reference is dropped before the superclass disposes the rest.
		this.pageHandler = null;
		super.dispose();
	}

	/**
	 * 开始编辑
	 * */
	@Override
	public void beginEdit(ISolidObject object) {
		super.beginEdit(object);
		// Only the first selected object decides whether the notes handling runs.
		if (this.isEditing() && this.mediator.getSelectedObjects() != null) {
			ISolidObject selected = this.mediator.getSelectedObjects()[0];
			if (selected.getPlaceHolderType() == 12) {
				WpDocument document = (WpDocument)((TextEditor)this.getEditor()).getDocument();
				if (this.model.getDocument().isLinkedToMaster()) {
					long offset = ((TextContent)selected.getDataByPointer()).getCounter().getOffset(document);
					// When the model's document is linked to the master, the reference count at
					// the object's offset drops by one and the editor is refreshed to show it.
					document.setReferenceCount(offset, document.getReferenceCount(offset) - 1L);
					((TextEditor)this.getEditor()).refresh();
				}

				if (this.editCallback == null) {
					this.editCallback = new EditEventHandler(document, 1);
				}

				document.addListener(this.editCallback, (byte)16);
			}
		}

	}

	/**
	 * 结束编辑
	 * */
	@Override
	public void stopEdit() {
		if (this.isEditing()) {
			ISolidObject editObject = this.getEditObject();
			// Only ungrouped objects whose parent has kind 5 are handled. That parent supplies the
			// owning slide.
			if (editObject != null && editObject.getGroup() == null && editObject.getParent() != null && editObject.getParent().getKind() == 5) {
				PresentationSlide slide = ((app.slide.layout.ShapeCollection)editObject.getParent()).getOwnerNode();
				if (editObject.getPlaceHolderType() == 12) {
					TextEditor editor = (TextEditor)this.getEditor();
					WpDocument document = (WpDocument)editor.getDocument();
					document.removeListener(this.editCallback, (byte)16);
					if (slide.isLinkedToMaster()) {
						long offset = ((TextContent)editObject.getDataByPointer()).getCounter().getOffset(document);
						// For a linked slide, the prompt text "Click here to add notes" is
						// inserted at the object's offset together with the current note text. The
						// edit is then applied back to the object.
						document.insertNote(offset, "单击此处添加备注", document.getNoteText(offset));
						editor.refresh();
						ShapeUtils.applyEdit(editObject, this);
					}
				}
			}
		}

		// The superclass always finishes the stop, even when no edit was active.
		super.stopEdit();
	}

	@Override
	public ISolidObject[] getCurrentObjects() {
		// The list is rebuilt only when marked dirty. A missing page returns null and leaves the
		// flag set, so the next call tries again.
		if (this.objectsDirty) {
			SheetModel sheet = this.model.getCurrentPage();
			if (sheet == null) {
				return null;
			}

			this.currentObjects = sheet.collectObjects();
			this.objectsDirty = false;
		}

		return this.currentObjects;
	}

	@Override
	ISolidObject[] getObjectsByView(int index) {
		return this.model.getObjectAtIndex(index).collectObjects();
	}

	@Override
	public double getBaseScale() {
		// Without a layout the base scale is 1.0.
		return this.layout != null ? this.layout.computeZoom(!this.getModel3().isLinkedToMaster(), this.layout.getViewWidth(), this.layout.getViewHeight(), this.advance()) : 1.0D;
	}

	@Override
	protected int getModeType() {
		return 5;
	}

	@Override
	public SheetModel getCurrentSheet() {
		return this.model != null ? this.model.getCurrentPage() : null;
	}

	@Override
	public void scheduleEditorUpdate() {
		if (!this.model.getViewport().getApp().getMainSettings().isChartActive()) {
			return;
		}

	}

	@Override
	public void onModelEvent(SlideEvent event) {
		// Most reactions below happen only while the view mode is 9.
		boolean displayActive = this.model.getViewMode() == 9;
		// Events 107, 112, 101 and 124 only trigger a repaint, and only while the display is
		// active.
		if (event.getType() != 107 && event.getType() != 112 && event.getType() != 101 && event.getType() != 124) {
			// Events 114 and 121 refresh the editor background during an edit and always repaint.
			if (event.getType() != 114 && event.getType() != 121) {
				if (event.getType() == 103) {
					this.objectsDirty = true;
					if (this.layout != null && displayActive) {
						this.resetAutoScroll(true);
						this.revalidate();
						if (this.pageHandler != null) {
							this.pageHandler.setScrollPosition(this.model.getLayerCount());
						}

						this.repaint();
					}
				} else if (event.getType() == 104) {
					// Event 104 opens the sheet at the current layer count before the cached
					// objects are invalidated.
					this.model.openSheet(this.model.getLayerCount());
					this.objectsDirty = true;
					if (displayActive) {
						this.resetAutoScroll(true);
						this.pageHandler.getScrollPane().refresh();
						this.revalidate();
						this.repaint();
						this.pageHandler.setScrollPosition(this.model.getLayerCount());
					}
				} else if (event.getType() != 105 && event.getType() != 123) {
				} else {
					// Events 105 and 123 invalidate the cache. Any other event type falls through
					// with no effect.
					this.objectsDirty = true;
                    if (this.pageHandler != null) {
                        this.mediator.resetCursor();
                        // The current index and the handler's selected row are read before
                        // deselection. The index drives the scroll check at 311.
                        int currentIndex = this.model.getLayerCount();
                        int selectedRow = this.pageHandler.getSelectedRow();
						if (!this.isEditing()) {
                            this.mediator.deSelectAll(true);
						} else {
                            this.mediator.deSelectAll(true);
                            double viewScale = this.getViewScale();
                            // During an edit, the sheet at the selected row is resized to the page
                            // dimensions and given the current view scale.
                            app.slide.layout.ShapeCollection sheet = this.model.getObjectAtIndex(selectedRow);
                            if (sheet != null) {
                                Dimension size = this.computeDimensionFor(sheet);
                                sheet.resize(size.width, size.height, this.pageWidth, this.pageHeight);
                                sheet.setScale(viewScale);
                            }
                        }

                        // A hit test at the current scale resets hover and selection state, but
                        // only when the control is writable and the display is active.
                        if (ShapeMouseHandler.isWritable(this.mediator.getMainControl()) && displayActive) {
							HitTester.hitTest(this, null, this.getViewScale(), this.getViewScale() / this.getWHScale(), this.getViewLocation());
							this.model.getViewport().getApp().getSelectionState().resetButton();
							this.setCursor(Cursor.getDefaultCursor());
						}

						this.resetAutoScroll(true);
						// The handler is rescrolled only when the event's value differs from the
						// current index.
						if (event.getValue() != currentIndex && displayActive) {
							this.pageHandler.setScrollPosition(currentIndex);
						}
					}

					this.hoverTarget = null;
					this.repaint();
				}
			} else {
				if (this.isEditing()) {
					this.changeEditorBackground();
				}

				this.repaint();
			}
		} else if (displayActive) {
			this.repaint();
		}

	}
}
