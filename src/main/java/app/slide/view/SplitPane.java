/*
 * Lays out a slide editor side area as a horizontal split whose left side is a ContentPanel
 * holding either a SideBar (layout mode 1) or a KeyboardFocusHandler outline (layout mode 0). Its
 * right side is a nested vertical BasePanel with the DocumentRowHeader scroll pane above an
 * optional CommentEditor scroll pane. Divider drags (mouseReleased) and the programmatic
 * setHorizontalRatio and setVerticalRatio turn pixel positions into width and height ratios plus a
 * view state 0, 1 or 2, all stored in the DocumentModel separately for each layout mode.
 * repaintLayout then derives the slide sorter zoom from the left width and pushes sizes to the
 * table and comment panels. In mode 1 a 16-pixel reserve for the sorter's vertical scroll bar is
 * recomputed as zoom or slide events change.
 */
package app.slide.view;

import emo.doors.DoorData;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;

import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.SlideEvent;
import app.view.document.model.DocumentViewModel;
import app.ui.splitpane.BasePanel;
import app.ui.splitpane.SplitContainer;
import app.grid.header.CommentEditor;
import app.grid.header.DocumentRowHeader;
import app.grid.header.KeyboardFocusHandler;
import app.grid.header.SideBar;
import app.grid.header.ViewScrollPane;
import app.constants2.GlyphSpacing;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.doc.util.TextEditor;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.EditorHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;

/**
 * Listens for mouse releases on both dividers and for slide events from the DocumentModel. Most
 * layout methods branch on docModel.getLayoutMode() and read either the outline fields
 * (savedPosition, outline ratios) or the thumbnail fields (position, thumbnail ratios).
 */
public final class SplitPane extends BasePanel implements MouseListener, AnimationPaneListener {
   private SideBar firstPanel;
   private KeyboardFocusHandler sheetPanel;
   /**
    * Left width in layout mode 1, set from the divider and reset to 0 when the outline panel
    * replaces the SideBar.
    */
   private int position;
   /**
    * Divider location in layout mode 0, reset to 0 when the outline panel is disposed.
    */
   private int savedPosition;
   private ContentPanel headerPane;
   private DocumentRowHeader tablePanel;
   private TextEditor sheetModel;
   private DocumentModel docModel;
   /**
    * Stored and returned only by setLocked and isLocked in this class.
    */
   private boolean locked;
   private CommentEditor leftPanel;
   /**
    * True only while outline styles have actually been applied by setOutlining; outlineRequested
    * may be true without it.
    */
   private boolean outlining;
   private boolean outlineRequested;
   /**
    * Height ratio of the bottom divider; starts at 8/9 and becomes 0.995 when the divider is
    * snapped near the bottom edge.
    */
   private double ratio;
   private int splitMode;
   private BasePanel bottomPane;
   /**
    * Last read location of the bottom pane's divider, refreshed from getBottomHeight before most
    * height computations.
    */
   private int bottomPosition;
   private int cachedHeight;
   private boolean resizing;
   /**
    * Stored and returned only by setSuppressed and isSuppressed in this class.
    */
   private boolean adjusting;
   private int pendingState;
   /**
    * Width kept free for the slide sorter's vertical scroll bar: either 0 or DPIAdjust(16).
    */
   private int reserveWidth;
   DoorData document;
   private DocumentViewModel viewModel;
   SlideView toolbar;
   private SlideEditorPanel host;
   public static final int DIVIDER_GAP = UIConstants.DPIAdjust(4);

   /**
    * Builds the full pane for a document. In viewer mode the comment editor is created but not
    * placed in the bottom pane. updateLayout must run after headerPane exists, because it adds the
    * chosen left panel to it. Both dividers get this as mouse listener so mouseReleased can store
    * ratios, and the model gets it as a slide event listener.
    */
   public SplitPane(DocumentModel model) {
      super(1, false, null, null);
      this.ratio = 0.8888888888888888;
      this.bottomPosition = UIConstants.DPIAdjust(502);
      this.splitMode = 1;
      this.docModel = model;
      this.document = model.getDocument();
      this.host = model.getViewport();
      this.sheetModel = this.host.getEditorView();
      this.firstPanel = new SideBar(model, false);
      this.toolbar = new SlideView(model.getViewport());
      this.tablePanel = new DocumentRowHeader(this.toolbar);
      this.leftPanel = new CommentEditor(model);
      // Viewer mode gives the bottom split only the table scroll pane, so isLeftVisible stays
      // false there.
      if (model.getViewport().getApp().isViewerMode()) {
         this.bottomPane = new BasePanel(0, false, this.tablePanel.getScrollPane(), null);
      } else {
         this.bottomPane = new BasePanel(0, false, this.tablePanel.getScrollPane(), this.leftPanel.getScrollPane());
      }

      this.setDividerSize(DIVIDER_GAP);
      this.bottomPane.setDividerSize(DIVIDER_GAP);
      this.headerPane = new ContentPanel(this);
      this.updateLayout();
      this.setLeftComponent(this.headerPane);
      this.setRightComponent(this.bottomPane);
      ((SplitContainer) this.bottomPane.getSplitContainer()).getDivider().addMouseListener(this);
      ((SplitContainer) this.getSplitContainer()).getDivider().addMouseListener(this);
      model.addShapeEvent(this);
   }

   /**
    * Builds a reduced pane with only a SideBar and the table. docModel, sheetModel and leftPanel
    * stay unset, and no listeners are added; rebind supplies the model and adds them.
    */
   public SplitPane(SlideEditorPanel panel) {
      super(1, false, null, null);
      this.ratio = 0.8888888888888888;
      this.bottomPosition = UIConstants.DPIAdjust(502);
      this.splitMode = 1;
      this.host = panel;
      this.firstPanel = new SideBar(panel);
      this.headerPane = new ContentPanel(this);
      this.headerPane.add(this.firstPanel.getScrollPane());
      this.toolbar = new SlideView(panel);
      this.tablePanel = new DocumentRowHeader(this.toolbar, panel);
      this.bottomPane = new BasePanel(0, false, this.tablePanel.getScrollPane(), null);
      this.setDividerSize(DIVIDER_GAP);
      this.bottomPane.setDividerSize(DIVIDER_GAP);
      this.setLeftComponent(this.headerPane);
      this.setRightComponent(this.bottomPane);
   }

   /**
    * Attaches a document to an already built pane. The comment editor is recreated for the new
    * model and inserted outside viewer mode. When the model is loaded in view mode 2 and the
    * stored state is 2, the divider is snapped to its minimum via alignToWidth. Divider and slide
    * listeners are registered here, which the panel constructor does not do.
    */
   public void rebind(DocumentModel model) {
      this.docModel = model;
      this.document = model.getDocument();
      this.sheetModel = this.host.getEditorView();
      this.firstPanel.attachDocument(model);
      this.tablePanel.attachDocument(model);
      this.leftPanel = new CommentEditor(model);
      if (!this.host.getApp().isViewerMode()) {
         this.bottomPane.setRightComponent(this.leftPanel.getScrollPane());
      }

      if (model.isLoaded() && model.getViewMode() == 2 && this.getModelState() == 2) {
         this.alignToWidth(model.getDisplayZoom());
      }

      ((SplitContainer) this.bottomPane.getSplitContainer()).getDivider().addMouseListener(this);
      ((SplitContainer) this.getSplitContainer()).getDivider().addMouseListener(this);
      model.addShapeEvent(this);
   }

   /**
    * Replaces the outline panel with the SideBar. The outline panel is disposed, not kept, so its
    * divider position is reset to 0. The SideBar is created only on first use.
    */
   private void showFirstPanel() {
      if (this.sheetPanel != null) {
         this.headerPane.remove(this.sheetPanel.getScrollPane());
         this.sheetPanel.dispose();
         this.sheetPanel = null;
         this.savedPosition = 0;
      }

      if (this.firstPanel == null) {
         this.firstPanel = new SideBar(this.docModel, false);
      }

      this.headerPane.add(this.firstPanel.getScrollPane());
   }

   /**
    * Replaces the SideBar with the outline panel. The SideBar is only removed, not disposed, so a
    * later showFirstPanel reuses it. The host's side panel is given the editor's outline
    * component.
    */
   private void showSecondPanel() {
      if (this.firstPanel != null) {
         this.headerPane.remove(this.firstPanel.getScrollPane());
         this.position = 0;
      }

      if (this.sheetPanel == null) {
         this.sheetPanel = new KeyboardFocusHandler(this.docModel, this.sheetModel);
      }

      this.headerPane.add(this.sheetPanel.getScrollPane());
      this.host.getSidePanel().setContent(this.sheetModel.getOutlineComponent());
   }

   /**
    * Layout mode 1 shows the SideBar; any other mode shows the outline panel.
    */
   public void updateLayout() {
      if (this.docModel.getLayoutMode() == 1) {
         this.showFirstPanel();
      } else {
         this.showSecondPanel();
      }

   }

   public SlideView getToolbar() {
      return this.toolbar;
   }

   public boolean isResizing() {
      return this.resizing;
   }

   public DocumentModel getDocument() {
      return this.toolbar.getDocumentModel();
   }

   /**
    * Reacts only to VSBCHANGE events whose visibility actually flipped. The event is routed by
    * layout mode and by which scroll pane sent it: mode 0 and the outline pane go to
    * onVerticalScroll, mode 1 and the SideBar pane go to onHorizontalScroll.
    */
   public void onScrollBarChanged(PropertyChangeEvent event) {
      if (event.getPropertyName() == "VSBCHANGE") {
         if (this.docModel.getLayoutMode() == 0 && event.getSource() == this.sheetPanel.getScrollPane()) {
            boolean visible = (Boolean) event.getNewValue();
            if (((Boolean) event.getOldValue()).booleanValue() != visible) {
               this.onVerticalScroll(visible);
            }
         } else if (this.docModel.getLayoutMode() == 1 && event.getSource() == this.firstPanel.getScrollPane()) {
            boolean visible = (Boolean) event.getNewValue();
            if (((Boolean) event.getOldValue()).booleanValue() != visible) {
               this.onHorizontalScroll(visible);
            }
         }
      }

   }

   /**
    * Both branches differ only in the pending state (16 or 0). updateScrollBar recomputes the
    * minimum divider position, which includes 16 pixels while the outline scroll bar shows. In
    * state 2 the divider is re-snapped to that new minimum so it keeps hugging the content.
    */
   private void onVerticalScroll(boolean visible) {
      if (visible) {
         this.setPendingState(16);
         this.updateScrollBar();
         if (this.getModelState() == 2 && this.dividerLocation > 1) {
            this.setDividerLocation(this.getMinimumDividerPos());
         }
      } else {
         this.setPendingState(0);
         this.updateScrollBar();
         if (this.getModelState() == 2 && this.dividerLocation > 1) {
            this.setDividerLocation(this.getMinimumDividerPos());
         }
      }

   }

   /**
    * Keeps thumbnails at the same size when the sorter's scroll bar appears or disappears. Take
    * DPIAdjust(16) as 16, cell width 200, gap 4 and number area 20: without the reserve the right
    * edge is 240, with it 256. A divider at 240 is then 16 short and moves to 256; when the bar
    * hides, a divider at 256 is 16 past the edge and moves back to 240.
    */
   private void onHorizontalScroll(boolean visible) {
      if (visible) {
         this.setReserve(UIConstants.DPIAdjust(16));
         this.updateScrollBar();
         // getRightEdge already includes the new reserve here, so equality means the divider sat
         // exactly at the old full-width edge.
         if ((int) this.getRightEdge() - this.dividerLocation == this.reserveWidth) {
            this.dividerLocation += this.reserveWidth;
            this.setDividerLocation(SlideUtils.toViewX(this.dividerLocation, this.getWidth()));
            this.position = this.dividerLocation;
         }

         // In state 2 the snapped divider follows the minimum position instead, and position is
         // synced so later zoom math uses it.
         if (this.getModelState() == 2 && this.dividerLocation > 1) {
            this.setDividerLocation(this.getMinimumDividerPos());
            this.position = this.dividerLocation;
         }

         this.updateMinimumSizes();
         this.repaintLayout();
      } else {
         this.setReserve(0);
         this.updateScrollBar();
         if (this.dividerLocation - (int) this.getRightEdge() == UIConstants.DPIAdjust(16)) {
            this.dividerLocation -= UIConstants.DPIAdjust(16);
            this.setDividerLocation(SlideUtils.toViewX(this.dividerLocation, this.getWidth()));
            this.position = this.dividerLocation;
         }

         if (this.getModelState() == 2 && this.dividerLocation > 1) {
            this.setDividerLocation(this.getMinimumDividerPos());
            this.position = this.dividerLocation;
         }

         this.updateMinimumSizes();
         this.repaintLayout();
      }

   }

   public KeyboardFocusHandler getSecondaryPanel() {
      return this.sheetPanel;
   }

   public TextEditor getSheetModel() {
      return this.sheetModel;
   }

   public DocumentRowHeader getTablePanel() {
      return this.tablePanel;
   }

   public DocumentViewModel getViewModel() {
      return this.viewModel;
   }

   /**
    * Sets the table's minimum size so the split container cannot drag the divider too far right.
    * In mode 0 the table needs a quarter of the width plus 2 and a third of the height plus 1. In
    * mode 1, with width 900, cell 200, number area 30, reserve 0 and gap 4, the minimum is
    * 900-200-30-20-0-4 = 646. That leaves the left side just enough room for one thumbnail at full
    * cell width; when the cell is at least two thirds of the width, the minimum is 2/3 of the
    * width instead.
    */
   protected void updateMinimumSizes() {
      int width = this.getWidth();
      int height = this.getHeight();
      int mode = this.docModel.getLayoutMode();
      if (mode == 0) {
         this.tablePanel.getScrollPane().setMinimumSize(new Dimension(width / 4 + 2, height / 3 + 1));
      } else if (mode == 1) {
         float cellWidth = this.getFontWidth();
         int minWidth = cellWidth < width * 2 / 3
               ? (int) (width - cellWidth - this.getEditor().getNumberAreaWidth() - UIConstants.DPIAdjust(20) - this.reserveWidth - DIVIDER_GAP)
               : width * 2 / 3;
         this.tablePanel.getScrollPane().setMinimumSize(new Dimension(minWidth, height / 3 + 1));
      }

   }

   public CommentEditor getLeftPanel() {
      return this.leftPanel;
   }

   /**
    * Minimum height 0 lets the bottom divider collapse the comment pane fully.
    */
   protected void shrinkLeftPanel() {
      this.leftPanel.getScrollPane().setMinimumSize(new Dimension(0, 0));
   }

   /**
    * Minimum height 15 keeps a strip of the comment pane when it is showing.
    */
   protected void expandLeftPanel() {
      this.leftPanel.getScrollPane().setMinimumSize(new Dimension(0, UIConstants.DPIAdjust(15)));
   }

   /**
    * Snaps the bottom divider near the bottom edge. With height 600 and the comment pane shown, a
    * request of 590 leaves 10 < 23 pixels, so the divider goes to 578; without the pane, 597
    * leaves 3 < 5 and goes to 596. Other requests are applied unchanged.
    */
   protected void setBottomHeight(int bottom) {
      int height = this.getHeight();
      if (height - bottom < UIConstants.DPIAdjust(5) && !this.isLeftVisible()) {
         this.bottomPane.setDividerLocation(height - UIConstants.DPIAdjust(4));
      } else if (height - bottom < UIConstants.DPIAdjust(23) && this.isLeftVisible()) {
         this.bottomPane.setDividerLocation(height - UIConstants.DPIAdjust(22));
      } else {
         this.bottomPane.setDividerLocation(bottom);
      }

   }

   /**
    * Applies the stored height ratio of the current layout mode with the same snapping as
    * setBottomHeight.
    */
   protected void setBottomHeightFromRatio() {
      int height = this.getHeight();
      int bottom = (int) (height * this.getSavedRatio());
      if (height - bottom < UIConstants.DPIAdjust(5) && !this.isLeftVisible()) {
         this.bottomPane.setDividerLocation(height - UIConstants.DPIAdjust(4));
      } else if (height - bottom < UIConstants.DPIAdjust(23) && this.isLeftVisible()) {
         this.bottomPane.setDividerLocation(height - UIConstants.DPIAdjust(22));
      } else {
         this.bottomPane.setDividerLocation((int) (height * this.getSavedRatio()));
      }

   }

   protected int getBottomHeight() {
      return this.bottomPane.getDividerLocation();
   }

   protected void onStateChanged(boolean state) {
   }

   /**
    * Checks the outline panel, not the SideBar; false when it does not exist.
    */
   private boolean hasFirstContent() {
      return this.sheetPanel != null ? this.sheetPanel.isShowing() : false;
   }

   /**
    * Checks the SideBar; false when it does not exist.
    */
   private boolean hasSecondContent() {
      return this.firstPanel != null ? this.firstPanel.isShowing() : false;
   }

   /**
    * True when the left side, converted through SlideUtils.toViewX, is wider than DPIAdjust(104).
    */
   private boolean isWideEnough() {
      return SlideUtils.toViewX(this.dividerLocation, this.getWidth()) > UIConstants.DPIAdjust(104);
   }

   private void releaseSheetPanel() {
      if (this.sheetPanel != null) {
         this.sheetPanel.release();
      }

   }

   private void hideNothing() {
   }

   protected boolean isLeftVisible() {
      return this.leftPanel != null ? this.leftPanel.isShowing() : false;
   }

   /**
    * Tests whether the right side is wider than DPIAdjust(104). Before the pane has been laid out
    * its width is 0, so the viewport component's width (0 without a view model or component)
    * stands in for it.
    */
   private boolean hasRoomForPanel() {
      if (this.getSize().width == 0) {
         int viewWidth = 0;
         if (this.getViewModel() != null) {
            viewWidth = this.getViewModel().getView().getDocument().getViewport().getComponent() == null
                  ? 0
                  : this.getViewModel().getView().getDocument().getViewport().getComponent().getSize().width;
         }

         return SlideUtils.toViewX(viewWidth - this.dividerLocation, viewWidth) > UIConstants.DPIAdjust(104);
      }
      return SlideUtils.toViewX(this.getWidth() - this.dividerLocation, this.getWidth()) > UIConstants.DPIAdjust(104);
   }

   private void showLeftContents() {
      this.leftPanel.release();
   }

   private void noOpLayout() {
   }

   /**
    * Releases panels that are showing but whose side has become too narrow. In mode 1 the SideBar
    * is released if showing. The outline panel is released when the left side is narrow, and the
    * comment editor when the right side lacks room or the left side is wide. Any mode finally
    * releases the comment editor when the host's sidebar is hidden.
    */
   public void refreshLayout() {
      int mode = this.docModel.getLayoutMode();
      if (mode == 1) {
         if (this.hasSecondContent()) {
            this.firstPanel.release();
         }

         if (this.isWideEnough() && !this.hasFirstContent()) {
            if (this.isLeftVisible()) {
               this.showLeftContents();
            }

            this.hideNothing();
         } else if (!this.isWideEnough() && this.hasFirstContent()) {
            this.releaseSheetPanel();
            if (!this.isLeftVisible() && this.hasRoomForPanel()) {
               this.noOpLayout();
            }
         } else if (!this.hasRoomForPanel() && this.isLeftVisible()) {
            this.showLeftContents();
         } else if (this.hasRoomForPanel() && !this.isLeftVisible() && !this.isWideEnough()) {
            this.noOpLayout();
         }
      } else if (mode == 0) {
         if (this.hasFirstContent()) {
            this.releaseSheetPanel();
         }

         if (this.isWideEnough() && !this.hasSecondContent()) {
            if (this.isLeftVisible()) {
               this.showLeftContents();
            }
         } else if (!this.isWideEnough() && this.hasSecondContent()) {
            this.firstPanel.release();
            if (!this.isLeftVisible() && this.hasRoomForPanel()) {
               this.noOpLayout();
            }
         } else if (!this.hasRoomForPanel() && this.isLeftVisible()) {
            this.showLeftContents();
         } else if (this.hasRoomForPanel() && !this.isLeftVisible() && !this.isWideEnough()) {
            this.noOpLayout();
         }
      }

      if (this.host != null && !this.host.isSidebarShown() && this.isLeftVisible()) {
         this.showLeftContents();
      }

   }

   /**
    * Releases only the first showing panel, checked in the order outline, SideBar, comment editor.
    */
   protected void onLayoutSkip() {
      if (this.hasFirstContent()) {
         this.releaseSheetPanel();
      } else if (this.hasSecondContent()) {
         this.firstPanel.release();
      } else if (this.isLeftVisible()) {
         this.showLeftContents();
      }

   }

   /**
    * Re-snaps the bottom divider after a layout change. With height 600 and no comment pane, a
    * divider at 578 is sent through setBottomHeight(600), which snaps it to 596 because 0 < 5.
    * With the comment pane shown, any divider within 22 of the bottom is pinned to height minus
    * 22. Afterwards the comment pane's minimum height is set to match its visibility.
    */
   private void adjustSplit() {
      int height = this.getHeight();
      this.bottomPosition = this.getBottomHeight();
      if (height <= this.bottomPosition + UIConstants.DPIAdjust(22) && this.isLeftVisible()) {
         this.setBottomHeight(height - UIConstants.DPIAdjust(22));
      } else if (height == this.bottomPosition + UIConstants.DPIAdjust(22) && !this.isLeftVisible()) {
         this.setBottomHeight(height);
      } else if ((height != this.bottomPosition + UIConstants.DPIAdjust(7) || this.isLeftVisible())
            && height == this.bottomPosition + UIConstants.DPIAdjust(22)) {
         this.isLeftVisible();
      }

      if (this.isLeftVisible()) {
         this.expandLeftPanel();
      } else {
         this.shrinkLeftPanel();
      }

   }

   @Override
   public void mousePressed(MouseEvent event) {
      // In edit mode 3 the table edit is stopped before a divider drag starts.
      IShapeMediator mediator = this.docModel.getViewport().getMediator();
      if (mediator.getView().getEditMode() == 3) {
         mediator.stopTableEdit();
      }

   }

   @Override
   public void mouseReleased(MouseEvent event) {
      // A disabled host swallows the release and leaves the model untouched, including the
      // layout-changed flag.
      if (this.host != null && !this.host.isResizeEnabled()) {
         event.consume();
         return;
      }
      Object source = event.getSource();
      int width = this.getWidth();
      int height = this.getHeight();
      // Main divider: the location is classified into view states using the stored width ratios.
      if (source == ((SplitContainer) this.getSplitContainer()).getDivider()) {
         int mode = this.docModel.getLayoutMode();
         if (mode == 0) {
            // Takes width 1000 and minimum 120: the maximum is 744. A drop at 400 stores ratio 0.4
            // and state 0. A drop at 50 (< 60) gives state 1. A drop at 90 enables outlining and
            // stores the minimum's ratio with state 2. A drop at 744 or beyond stores 0.75 with
            // state 0.
            this.savedPosition = this.dividerLocation;
            int location = SlideUtils.toViewX(this.dividerLocation, this.getWidth());
            // Strict bounds: a drop exactly at the maximum fails here but is caught by the 0.75
            // branch below.
            if (location < this.getMaximumDividerPos() && location > this.getMinimumDividerPos()) {
               if (this.isOutlining()) {
                  this.setOutlining(false);
                  this.sheetPanel.getSheet().revalidate();
               }

               this.applyRatioToModel((double) this.dividerLocation / width);
               this.setViewState(0);
               // A pending height ratio is written once, together with the first width ratio
               // stored after it was requested, and then cleared.
               if (this.docModel.isRatioPending() && location > 0) {
                  this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
                  this.docModel.setRatioPending(false);
               }
            }

            if (location <= this.getMinimumDividerPos()) {
               int minimum = this.getMinimumDividerPos();
               if (location < minimum / 2) {
                  if (this.isOutlining()) {
                     this.setOutlining(false);
                     this.sheetPanel.getSheet().revalidate();
                  }

                  this.setViewState(1);
               }

               // Between half the minimum and the minimum, the outline is shown with styles reset
               // and the divider is treated as snapped.
               if (location <= minimum && location >= minimum / 2) {
                  if (!this.isOutlining()) {
                     this.setOutlining(true);
                     this.sheetPanel.getSheet().revalidate();
                  }

                  this.setViewState(2);
                  this.applyRatioToModel((double) SlideUtils.toViewX(minimum, this.getWidth()) / width);
                  if (this.docModel.isRatioPending()) {
                     this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
                     this.docModel.setRatioPending(false);
                  }
               }
            }

            if (location >= (int) (width * 0.75 - UIConstants.DPIAdjust(6))) {
               this.setViewState(0);
               this.applyRatioToModel(0.75);
               if (this.docModel.isRatioPending()) {
                  this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
                  this.docModel.setRatioPending(false);
               }

               if (this.isOutlining()) {
                  this.setOutlining(false);
                  this.sheetPanel.getSheet().revalidate();
               }
            }

            // The outline page view is resized from the new savedPosition.
            this.syncTableView();
         } else if (mode == 1) {
            // Mode 1 bounds the drop by the table's minimum width rather than a fixed 75% limit.
            // The stored ratio excludes the divider gap.
            this.position = this.dividerLocation;
            int location = SlideUtils.toViewX(this.dividerLocation, this.getWidth());
            if (location <= width - this.tablePanel.getScrollPane().getMinimumSize().width && location > this.getMinimumDividerPos()) {
               this.setViewState(0);
               this.applyRatioToModel(((double) this.position - DIVIDER_GAP) / width);
               if (this.docModel.isRatioPending() && location > 0) {
                  this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
                  this.docModel.setRatioPending(false);
               }
            }

            if (location <= this.getMinimumDividerPos()) {
               int minimum = this.getMinimumDividerPos();
               if (location < minimum / 2) {
                  this.setViewState(1);
               }

               if (location <= minimum && location >= minimum / 2) {
                  this.setViewState(2);
                  this.applyRatioToModel((double) SlideUtils.toViewX(minimum, this.getWidth()) / width);
                  if (this.docModel.isRatioPending()) {
                     this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
                     this.docModel.setRatioPending(false);
                  }
               }
            }
         }

         // repaintLayout recomputes zoom and sizes from the new divider first, so refreshLayout
         // tests the updated widths; adjustSplit then re-snaps the bottom divider.
         this.repaintLayout();
         this.refreshLayout();
         this.adjustSplit();
      } else if (source == ((SplitContainer) this.bottomPane.getSplitContainer()).getDivider()) {
         this.resizing = true;
         if (height > UIConstants.DPIAdjust(33) && this.isLeftVisible() || height > UIConstants.DPIAdjust(10) && !this.isLeftVisible()) {
            this.bottomPosition = this.getBottomHeight();
            // Near-bottom drops store 0.995 instead of the exact ratio; otherwise, with height 600
            // and bottom 450, the ratio is 0.75.
            if (height - this.bottomPosition < UIConstants.DPIAdjust(5) && !this.isLeftVisible()) {
               this.ratio = 0.995;
            } else if (height - this.bottomPosition < UIConstants.DPIAdjust(23) && this.isLeftVisible()) {
               this.ratio = 0.995;
            } else {
               this.ratio = (double) this.bottomPosition / height;
            }

            this.setModelRatio(this.ratio);
            if (this.docModel.isRatioPending() && this.bottomPosition < this.getHeight() - UIConstants.DPIAdjust(22)) {
               this.setViewState(1);
               this.docModel.setRatioPending(false);
            }
         }

         // Skipped when the divider sits at a snap position (height minus 4 or minus 19) or in the
         // top third plus 10.
         if (this.bottomPosition + UIConstants.DPIAdjust(4) != this.getHeight()
               && this.bottomPosition > this.getHeight() / 3 + UIConstants.DPIAdjust(10)
               && this.bottomPosition + UIConstants.DPIAdjust(19) != this.getHeight()) {
            this.setModelRatio(this.ratio);
            if (this.docModel.isRatioPending() && this.bottomPosition < this.getHeight() - UIConstants.DPIAdjust(22)) {
               this.setViewState(1);
               this.docModel.setRatioPending(false);
            }
         }

         this.repaintLayout();
         this.adjustSplit();
      }

      // Set on every release that reaches here, whichever divider was moved.
      this.docModel.setLayoutChanged(true);
   }

   @Override
   public void mouseClicked(MouseEvent event) {
   }

   @Override
   public void mouseEntered(MouseEvent event) {
   }

   @Override
   public void mouseExited(MouseEvent event) {
   }

   /**
    * Propagates the current divider positions to child panels; it does nothing until the pane has
    * a positive size. In mode 1 with an open divider, the sorter zoom is the available width over
    * the integer cell width, truncated to hundredths. For example, 150/200 + 0.005 = 0.755 gives
    * 75 and then 0.75, and the resulting percent is stored in the model as thumbnail zoom.
    */
   public void repaintLayout() {
      int width = this.getWidth();
      int height = this.getHeight();
      if (width > 0 && height > 0) {
         this.bottomPosition = this.getBottomHeight();
         this.clampBottom(this.bottomPosition);
         if (this.docModel.getLayoutMode() == 1 && this.dividerLocation > 1) {
            // zoom rounded to two decimals, never below 5%
            float zoom = (int) ((this.getAvailableWidth() / (int) this.getFontWidth() + 0.005F) * 100.0F) / 100.0F;
            if (zoom < 0.05) {
               zoom = 0.05F;
            }

            this.getEditor().setZoom(zoom);
            int zoomPercent = this.getEditor().getZoomPercent();
            this.docModel.setThumbnailZoom(zoomPercent);
            this.updateTableHeight();
            this.firstPanel.setPanelSize(SlideUtils.toViewX(this.position, this.getWidth()) - this.reserveWidth, height);
         }

         // Table width is the right side minus the gap. The table height falls back to height
         // minus gap when the bottom divider is within the gap of the edge.
         int tableWidth = SlideUtils.toViewX(width - this.dividerLocation, this.getWidth()) - DIVIDER_GAP;
         int tableHeight = height - this.bottomPosition < DIVIDER_GAP ? height - DIVIDER_GAP : this.bottomPosition;
         this.tablePanel.setOffset(tableWidth, tableHeight);
         this.leftPanel.showCommentAt(tableWidth, height - this.bottomPosition);
         this.docModel.getViewport().repaint();
         this.revalidate();
         this.repaint();
      }

   }

   /**
    * Mode 1 resize: reapplies zoom and SideBar size from position and places the table. The
    * table's minimum size is recomputed with the same formula as updateMinimumSizes mode 1. It
    * does not clamp the bottom divider.
    */
   public void resetSplit() {
      int width = this.getWidth();
      int height = this.getHeight();
      this.bottomPosition = this.getBottomHeight();
      this.updateScale();
      this.firstPanel.setPanelSize(SlideUtils.toViewX(this.position, this.getWidth()) - this.reserveWidth, height);
      this.tablePanel.placeAt(SlideUtils.toViewX(width - this.dividerLocation, this.getWidth()) - UIConstants.DPIAdjust(4), this.bottomPosition);
      float cellWidth = this.getFontWidth();
      int minWidth = cellWidth < width * 2 / 3
            ? (int) (width - cellWidth - this.getEditor().getNumberAreaWidth() - UIConstants.DPIAdjust(20) - this.reserveWidth - DIVIDER_GAP)
            : width * 2 / 3;
      this.tablePanel.getScrollPane().setMinimumSize(new Dimension(minWidth, height / 3 + 1));
      this.revalidate();
      this.repaint();
   }

   /**
    * Same zoom formula as repaintLayout, floored at 0.05.
    */
   private void updateScale() {
      float zoom = (int) ((this.getAvailableWidth() / (int) this.getFontWidth() + 0.005F) * 100.0F) / 100.0F;
      if (zoom < 0.05) {
         zoom = 0.05F;
      }

      this.getEditor().setZoom(zoom);
   }

   /**
    * Mode 0: outline base width plus one indent per outline level, plus 16 if the outline scroll
    * bar shows. Other modes: 5% of the cell width, matching the lowest allowed zoom, plus gap,
    * number area, 16 and the scroll bar. With cell 200, gap 4, number area 30 and no scroll bar
    * this is 10+4+30+16 = 60.
    */
   public int getMinimumDividerPos() {
      if (this.docModel != null && this.docModel.getLayoutMode() == 0) {
         int scrollWidth = this.sheetPanel.getScrollPane().getVerticalScrollBar().isVisible() ? UIConstants.DPIAdjust(16) : 0;
         return (int) (GlyphSpacing.outlineBaseWidth + GlyphSpacing.outlineLevelIndent * this.sheetModel.getOutlineLevel() + scrollWidth);
      }
      int scrollWidth = this.firstPanel.getScrollPane().getVerticalScrollBar().isVisible() ? UIConstants.DPIAdjust(16) : 0;
      return (int) (0.05F * this.getFontWidth()) + DIVIDER_GAP + this.getEditor().getNumberAreaWidth() + UIConstants.DPIAdjust(16) + scrollWidth;
   }

   public int getSplitMode() {
      return this.splitMode;
   }

   /**
    * With width 1000 and DPIAdjust(6) as 6 this is 744.
    */
   public int getMaximumDividerPos() {
      return (int) (this.getWidth() * 0.75 - UIConstants.DPIAdjust(6));
   }

   public void setPendingState(int state) {
      this.pendingState = state;
   }

   public int getPendingState() {
      return this.pendingState;
   }

   /**
    * Width ratios go to outline fields in mode 0 and thumbnail fields in mode 1; other modes store
    * nothing.
    */
   private void applyRatioToModel(double value) {
      if (this.docModel.getLayoutMode() == 0) {
         this.docModel.setOutlineWidthRatio((float) value);
      } else if (this.docModel.getLayoutMode() == 1) {
         this.docModel.setThumbnailWidthRatio((float) value);
      }

   }

   /**
    * Any mode other than 0 reads the thumbnail ratio.
    */
   protected double getModelRatio() {
      if (this.docModel.getLayoutMode() == 0) {
         return this.docModel.getOutlineWidthRatio();
      }
      return this.docModel.getThumbnailWidthRatio();
   }

   /**
    * Height ratio of the bottom divider, stored per layout mode like the width ratio.
    */
   public void setModelRatio(double value) {
      if (this.docModel.getLayoutMode() == 0) {
         this.docModel.setOutlineHeightRatio((float) value);
      } else if (this.docModel.getLayoutMode() == 1) {
         this.docModel.setThumbnailHeightRatio((float) value);
      }

   }

   public double getSavedRatio() {
      if (this.docModel.getLayoutMode() == 0) {
         return this.docModel.getOutlineHeightRatio();
      }
      return this.docModel.getThumbnailHeightRatio();
   }

   public void setCachedHeight(int value) {
      this.cachedHeight = value;
   }

   public int getCachedHeightValue() {
      return this.cachedHeight;
   }

   /**
    * Stores the state per layout mode. In view mode 0 with a host, state 1 also sets action 59 and
    * tooltip mode to 1, and every other state sets both to 0.
    */
   public void setViewState(int state) {
      if (this.docModel.getLayoutMode() == 0) {
         this.docModel.setOutlineState(state);
      } else if (this.docModel.getLayoutMode() == 1) {
         this.docModel.setThumbnailState(state);
      }

      if (this.docModel.getViewMode() == 0 && this.host != null) {
         if (state == 1) {
            this.host.getApp().getActionManager().setState(59, 1);
            this.host.setTooltipMode(1);
         } else {
            this.host.getApp().getActionManager().setState(59, 0);
            this.host.setTooltipMode(0);
         }
      }

   }

   protected int getModelState() {
      if (this.docModel.getLayoutMode() == 0) {
         return this.docModel.getOutlineState();
      }
      return this.docModel.getThumbnailState();
   }

   protected void setSuppressed(boolean value) {
      this.adjusting = value;
   }

   protected boolean isSuppressed() {
      return this.adjusting;
   }

   /**
    * The dark background flag picks PaintGraphics.pg_backColor for the editor, header and sheet
    * model, and white or the object back color otherwise.
    */
   public void applyBackground() {
      boolean darkBackground = this.docModel.getProperties().darkBackground;
      if (this.sheetPanel != null) {
         this.sheetPanel.getScrollPane().applyBackground();
      }

      if (this.firstPanel != null) {
         this.firstPanel.getScrollPane().applyBackground();
         this.getEditor().setBorderColor(null);
         this.getEditor().setBackground(darkBackground ? PaintGraphics.pg_backColor : Color.white);
      }

      this.getTablePanel().getScrollPane().applyBackground();
      this.getLeftPanel().getScrollPane().applyBackground();
      this.headerPane.setBackground(darkBackground ? PaintGraphics.pg_backColor : UIConstants.OBJECT_BACKCOLOR);
      if (this.sheetModel != null) {
         this.sheetModel.setBackground(darkBackground ? PaintGraphics.pg_backColor : Color.white);
      }

   }

   /**
    * Unregisters from the model before clearing it so no slide event reaches a half-disposed pane.
    * bottomPane is disposed without a null check, so dispose is expected to run once.
    */
   @Override
   public void dispose() {
      this.document = null;
      if (this.docModel != null) {
         this.docModel.removeShapeEvent(this);
         this.docModel = null;
      }

      if (this.sheetPanel != null) {
         this.sheetPanel.dispose();
         this.sheetPanel = null;
      }

      if (this.firstPanel != null) {
         this.firstPanel.dispose();
         this.firstPanel = null;
      }

      this.viewModel = null;
      if (this.tablePanel != null) {
         this.tablePanel.dispose();
         this.tablePanel = null;
      }

      this.toolbar = null;
      if (this.leftPanel != null) {
         this.leftPanel.dispose();
         this.leftPanel = null;
      }

      if (this.headerPane != null) {
         this.headerPane.clearContent();
         this.headerPane = null;
      }

      this.bottomPane.dispose();
      this.bottomPane = null;
      this.host = null;
      super.dispose();
   }

   /**
    * Only acts in state 2 with the divider inside the pane, re-snapping it to the minimum and
    * refreshing sizes.
    */
   public void alignToWidth(int zoom) {
      this.updateScrollBar();
      if (this.getModelState() == 2 && this.dividerLocation <= this.getWidth() - 1) {
         this.setDividerLocation(SlideUtils.toViewX(this.getMinimumDividerPos(), this.getWidth()));
         this.updateMinimumSizes();
         this.repaintLayout();
      }

   }

   /**
    * Applies the zoom only when it differs from the editor's current percent, so repeated calls do
    * not repaint.
    */
   public void setZoom(int percent) {
      float zoom = percent / 100.0F;
      if (percent != this.getEditor().getZoomPercent()) {
         this.applyZoom(zoom);
         this.repaintLayout();
      }

   }

   /**
    * Sizes the given SideBar to the divider location minus DPIAdjust(4).
    */
   public void resizeFirstPanel(SideBar sideBar) {
      sideBar.setPanelSize(SlideUtils.toViewX(this.dividerLocation - UIConstants.DPIAdjust(4), this.getWidth()), this.getHeight());
   }

   /**
    * Left width including the reserve, in units of the cell width, i.e. the zoom before
    * truncation.
    */
   public float getRatio() {
      return (this.getAvailableWidth() + this.reserveWidth) / this.getFontWidth();
   }

   /**
    * Left width left for thumbnails after the gap, reserve, number area and a 16-pixel margin. It
    * is the inverse of getRightEdge.
    */
   private float getAvailableWidth() {
      return SlideUtils.toViewX(this.position, this.getWidth()) - DIVIDER_GAP - this.reserveWidth - this.getEditor().getNumberAreaWidth() - UIConstants.DPIAdjust(16);
   }

   /**
    * Divider position at which thumbnails reach zoom 1.0: with cell 200, gap 4, reserve 0 and
    * number area 20 this is 240.
    */
   public float getRightEdge() {
      return this.getFontWidth() + DIVIDER_GAP + this.reserveWidth + this.getEditor().getNumberAreaWidth() + UIConstants.DPIAdjust(16);
   }

   private float getFontWidth() {
      return this.getEditor().getCellWidth();
   }

   /**
    * Returns the smaller of a quarter of the slide width and two thirds of the pane width.
    */
   private int computeMaxWidth() {
      int width = this.getWidth();
      float quarter = this.docModel.getSlideSize().width * 0.25F;
      if (quarter > width * 2 / 3) {
         return width * 2 / 3;
      }
      return (int) quarter;
   }

   void setReserve(int value) {
      this.reserveWidth = value;
   }

   public int getReserve() {
      return this.reserveWidth;
   }

   public void setPositionValue(int value) {
      this.position = value;
   }

   public int getPositionValue() {
      return this.position;
   }

   public void setSavedPositionValue(int value) {
      this.savedPosition = value;
   }

   public float getSavedPositionValue() {
      return this.savedPosition;
   }

   public int getGap() {
      return DIVIDER_GAP;
   }

   /** The number of slides of the document the pane shows; 0 without a document. */
   public int getPageCount() {
      return this.docModel == null ? 0 : this.docModel.getSlideCount();
   }

   /**
    * Returns null when no SideBar exists, for example after dispose.
    */
   public SlideSorterPanel2 getEditor() {
      if (this.firstPanel == null) {
         return null;
      }
      return this.firstPanel.getSlideSorter();
   }

   public void onAction(ActionEvent event) {
   }

   public SideBar getFirstPanel() {
      return this.firstPanel;
   }

   /**
    * The split container uses this value as the lowest divider location.
    */
   public void updateScrollBar() {
      ((SplitContainer) this.getSplitContainer()).setMinimumLocation(this.getMinimumDividerPos());
   }

   public boolean isLocked() {
      return this.locked;
   }

   public void setLocked(boolean value) {
      this.locked = value;
   }

   /**
    * Records the request at once, so isOutlining reflects it even if nothing changes. Styles are
    * reset only when the view's range is unprotected, and the reset runs between beginUpdate and
    * endUpdate. outlining records whether the reset happened, so turning off only undoes a reset
    * that was done. The selection state's expand-all flag is set to 0 on enable and 1 on disable.
    */
   public void setOutlining(boolean value) {
      this.outlineRequested = value;
      SlideEditorPanel panel = this.docModel.getViewport();
      TextEditor editor = panel.getEditorView();
      DocumentViewModel view = editor.getViewModel();
      if (this.outlineRequested) {
         if (AttrApplier.isRangeUnprotected(view)) {
            editor.beginUpdate();
            AttrApplier.resetAllStyles(view, true);
            editor.endUpdate();
            this.outlining = true;
            panel.getApp().getSelectionState().setOutliningExpandAll(0);
         }
      } else if (this.outlining) {
         editor.beginUpdate();
         AttrApplier.resetAllStyles(view, false);
         this.outlining = false;
         editor.endUpdate();
         panel.getApp().getSelectionState().setOutliningExpandAll(1);
      }

   }

   public boolean isOutlining() {
      return this.outlineRequested;
   }

   public BasePanel getBottomPane() {
      return this.bottomPane;
   }

   /**
    * Restores both table scroll bars and the comment pane, and resets thumbnail ratios to 1/6
    * width and 8/9 height.
    */
   protected void showScrollBars() {
      this.toolbar.contentView.setCompact(false);
      ViewScrollPane scrollPane = this.tablePanel.getScrollPane();
      scrollPane.add(scrollPane.getVerticalScrollBar(), "VSB");
      scrollPane.add(scrollPane.getHorizontalScrollBar(), "HSB");
      this.bottomPane.setRightComponent(this.leftPanel.getScrollPane());
      this.bottomPane.setDividerSize(DIVIDER_GAP);
      this.docModel.setThumbnailWidthRatio(0.16666667F);
      this.docModel.setThumbnailHeightRatio(0.8888889F);
      this.setBottomHeight((int) (0.8888889F * this.getHeight()));
   }

   /**
    * Removes the table scroll bars and comment pane, storing width ratio 0 and height ratio 1 so
    * the table fills the right side.
    */
   protected void hideScrollBars() {
      this.toolbar.contentView.setCompact(true);
      ViewScrollPane scrollPane = this.tablePanel.getScrollPane();
      scrollPane.remove(scrollPane.getVerticalScrollBar());
      scrollPane.remove(scrollPane.getHorizontalScrollBar());
      this.bottomPane.setRightComponent(null);
      this.docModel.setThumbnailWidthRatio(0.0F);
      this.docModel.setThumbnailHeightRatio(1.0F);
      this.setBottomHeight((int) (1.0F * this.getHeight()));
   }

   /**
    * Moves the main divider to a fraction of the width and classifies it with the same rules as a
    * mouse release. In mode 1 the gap is added and the result is clamped to the table's minimum
    * width: width 1000, value 0.2 and table minimum 646 give 204, below the 354 limit, so it is
    * kept.
    */
   public void setHorizontalRatio(float value) {
      int mode = this.docModel.getLayoutMode();
      int width = this.getWidth();
      if (mode == 0) {
         this.dividerLocation = (int) (this.getWidth() * value);
         this.savedPosition = this.dividerLocation;
         int location = SlideUtils.toViewX(this.dividerLocation, this.getWidth());
         if (location < this.getMaximumDividerPos() && location > this.getMinimumDividerPos()) {
            if (this.isOutlining()) {
               this.setOutlining(false);
               this.sheetPanel.getSheet().revalidate();
            }

            this.applyRatioToModel((double) this.dividerLocation / width);
            this.setViewState(0);
            if (this.docModel.isRatioPending() && location > 0) {
               this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
               this.docModel.setRatioPending(false);
            }
         }

         if (location <= this.getMinimumDividerPos()) {
            int minimum = this.getMinimumDividerPos();
            if (location < minimum / 2) {
               if (this.isOutlining()) {
                  this.setOutlining(false);
                  this.sheetPanel.getSheet().revalidate();
               }

               this.setViewState(1);
            }

            if (location <= minimum && location >= minimum / 2) {
               if (!this.isOutlining()) {
                  this.setOutlining(true);
                  this.sheetPanel.getSheet().revalidate();
               }

               this.setViewState(2);
               this.applyRatioToModel((double) SlideUtils.toViewX(minimum, this.getWidth()) / width);
               if (this.docModel.isRatioPending()) {
                  this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
                  this.docModel.setRatioPending(false);
               }
            }
         }

         if (location >= (int) (width * 0.75 - UIConstants.DPIAdjust(6))) {
            this.setViewState(0);
            this.applyRatioToModel(0.75);
            if (this.docModel.isRatioPending()) {
               this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
               this.docModel.setRatioPending(false);
            }

            if (this.isOutlining()) {
               this.setOutlining(false);
               this.sheetPanel.getSheet().revalidate();
            }
         }
      } else if (mode == 1) {
         this.dividerLocation = (int) (this.getWidth() * value + DIVIDER_GAP);
         this.position = this.dividerLocation;
         int location = SlideUtils.toViewX(this.dividerLocation, this.getWidth());
         int maximum = width - this.tablePanel.getScrollPane().getMinimumSize().width;
         if (location > maximum) {
            location = maximum;
            this.dividerLocation = maximum;
            this.position = maximum;
         }

         if (location <= maximum && location > this.getMinimumDividerPos()) {
            this.setViewState(0);
            this.applyRatioToModel(((double) this.position - DIVIDER_GAP) / width);
            if (this.docModel.isRatioPending() && location > 0) {
               this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
               this.docModel.setRatioPending(false);
            }
         }

         if (location <= this.getMinimumDividerPos()) {
            int minimum = this.getMinimumDividerPos();
            if (location < minimum / 2) {
               this.setViewState(1);
            }

            if (location <= minimum && location >= minimum / 2) {
               this.setViewState(2);
               this.applyRatioToModel((double) SlideUtils.toViewX(minimum, this.getWidth()) / width);
               if (this.docModel.isRatioPending()) {
                  this.setModelRatio((double) this.getBottomHeight() / this.getHeight());
                  this.docModel.setRatioPending(false);
               }
            }
         }
      }

      this.repaintLayout();
      this.repaint();
      this.refreshLayout();
      this.adjustSplit();
      this.revalidate();
      this.docModel.setLayoutChanged(true);
   }

   /**
    * Moves the bottom divider to a fraction of the height, then stores the ratio with the same
    * thresholds as a bottom divider release.
    */
   public void setVerticalRatio(float value) {
      this.resizing = true;
      int height = this.getHeight();
      if (height > UIConstants.DPIAdjust(33) && this.isLeftVisible() || height > UIConstants.DPIAdjust(10) && !this.isLeftVisible()) {
         this.setBottomHeight((int) (height * value));
         this.bottomPosition = this.getBottomHeight();
         if (height - this.bottomPosition < UIConstants.DPIAdjust(5) && !this.isLeftVisible()) {
            this.ratio = 0.995;
         } else if (height - this.bottomPosition < UIConstants.DPIAdjust(23) && this.isLeftVisible()) {
            this.ratio = 0.995;
         } else {
            this.ratio = (double) this.bottomPosition / height;
         }

         this.setModelRatio(this.ratio);
         if (this.docModel.isRatioPending() && this.bottomPosition < this.getHeight() - UIConstants.DPIAdjust(22)) {
            this.setViewState(1);
            this.docModel.setRatioPending(false);
         }
      }

      if (this.bottomPosition + UIConstants.DPIAdjust(4) != this.getHeight()
            && this.bottomPosition > this.getHeight() / 3 + UIConstants.DPIAdjust(10)
            && this.bottomPosition + UIConstants.DPIAdjust(19) != this.getHeight()) {
         this.setModelRatio(this.ratio);
         if (this.docModel.isRatioPending() && this.bottomPosition < this.getHeight() - UIConstants.DPIAdjust(22)) {
            this.setViewState(1);
            this.docModel.setRatioPending(false);
         }
      }

      this.repaintLayout();
      this.adjustSplit();
      this.docModel.setLayoutChanged(true);
   }

   /**
    * Only runs while no reserve is held and the width exceeds 16. The width is capped at the right
    * edge plus 16 and turned into a zoom; results below 0.05 are ignored. If the sorter then needs
    * more height than the pane, the 16-pixel reserve is taken.
    */
   public void adjustFromWidth(int width) {
      if (this.reserveWidth == 0 && width > UIConstants.DPIAdjust(16)) {
         int limit = (int) this.getRightEdge() + UIConstants.DPIAdjust(16);
         float zoom = (int) (((float) (SlideUtils.toViewX(width > limit ? limit : width, this.getWidth()) - DIVIDER_GAP
               - this.getEditor().getNumberAreaWidth() - UIConstants.DPIAdjust(16)) / (int) this.getFontWidth() + 0.005F) * 100.0F) / 100.0F;
         if (zoom < 0.05) {
            return;
         }

         this.getEditor().setZoom(zoom);
         if (this.getEditor().getPreferredSize().height > this.getHeight()) {
            this.setReserve(UIConstants.DPIAdjust(16));
         }
      }

   }

   /**
    * Within 15 of the bottom the divider goes fully to the bottom, hiding the comment pane; within
    * 30 it is pulled up to height minus 30.
    */
   public void clampBottom(int bottom) {
      int height = this.getHeight();
      if (bottom >= height - UIConstants.DPIAdjust(15)) {
         this.bottomPosition = height;
         this.bottomPane.setDividerLocation(height);
      } else if (bottom > height - UIConstants.DPIAdjust(30) && bottom < UIConstants.DPIAdjust(height - 15)) {
         this.bottomPosition = height - UIConstants.DPIAdjust(30);
         this.bottomPane.setDividerLocation(this.bottomPosition);
      }

   }

   /**
    * Selects only the given slide in the sorter and the same row in the table.
    */
   public void setScale(int index) {
      this.firstPanel.getSlideSorter().selectOnly(index);
      this.tablePanel.selectRow(index);
   }

   /**
    * Marks the document data dirty, resizes the outline page view from savedPosition and the
    * height (each minus 16), then schedules a range selection.
    */
   public void syncTableView() {
      if (this.sheetModel != null && this.host != null) {
         this.docModel.getDocument().getDocumentData().setDirty(true);
         ((ThumbnailPageView) this.sheetModel.getPane().getViewport().getView())
               .setPageSize(this.savedPosition - UIConstants.DPIAdjust(16), this.getHeight() - UIConstants.DPIAdjust(16), false);
         EditorHelper.selectRangeLater(this.docModel);
      }

   }

   /**
    * Full-width use is off unless the reserve is held and the sorter now fits. Then the reserve is
    * cleared briefly so needsScrollBar computes zoom against the full left width, and afterwards
    * set back to 16.
    */
   public void updateTableHeight() {
      SlideSorterPanel2 editor = this.getEditor();
      editor.setUseFullWidth(false);
      if (this.reserveWidth > 0 && editor.getPreferredSizeAtZoom().height <= this.getHeight()) {
         this.reserveWidth = 0;
         editor.setUseFullWidth(this.needsScrollBar());
         this.reserveWidth = UIConstants.DPIAdjust(16);
      }

   }

   /**
    * needsScrollBar may overwrite position when zoom would fall to 0.05, so the clamp to the right
    * edge is checked afterwards.
    */
   public void restorePosition(int value) {
      this.position = value;
      boolean hadReserve = this.reserveWidth > 0;
      int scrollWidth = UIConstants.DPIAdjust(16);
      this.reserveWidth = hadReserve ? scrollWidth : 0;
      this.reserveWidth = this.needsScrollBar() ? scrollWidth : 0;
      int width = this.getWidth();
      if (SlideUtils.toModelX(this.position, width) > this.getRightEdge()) {
         this.position = SlideUtils.toViewX((int) this.getRightEdge(), width);
      }

   }

   /**
    * Recomputes the reserve and shifts position by 16 only when the reserve appeared or
    * disappeared. The new ratio, divider, layout and minimum sizes are then applied, so thumbnails
    * keep their size.
    */
   public void toggleMode() {
      boolean hadReserve = this.reserveWidth > 0;
      int scrollWidth = UIConstants.DPIAdjust(16);
      this.reserveWidth = hadReserve ? scrollWidth : 0;
      this.reserveWidth = this.needsScrollBar() ? scrollWidth : 0;
      boolean changed = false;
      if (!hadReserve && this.reserveWidth > 0) {
         changed = true;
         this.position = this.dividerLocation + scrollWidth;
      } else if (hadReserve && this.reserveWidth == 0) {
         changed = true;
         this.position = this.dividerLocation - scrollWidth;
      }

      if (changed) {
         this.applyRatioToModel(((double) this.position - DIVIDER_GAP) / this.getWidth());
         this.setDividerLocation(this.position);
         this.repaintLayout();
         this.updateMinimumSizes();
      }

   }

   /**
    * At or below zoom 0.05 the zoom is held at 0.05, and position is reset to the width needed at
    * that zoom as a side effect. Otherwise it compares the sorter height at the computed zoom with
    * the pane height.
    */
   public boolean needsScrollBar() {
      SlideSorterPanel2 editor = this.getEditor();
      float zoom = (int) ((this.getAvailableWidth() / (int) this.getFontWidth() + 0.005F) * 100.0F) / 100.0F;
      if (zoom <= 0.05F) {
         float minZoom = 0.05F;
         float cellWidth = minZoom * editor.getCellWidth();
         boolean overflow = editor.computeHeightForZoom(minZoom) > this.getHeight();
         int scrollWidth = overflow ? UIConstants.DPIAdjust(16) : 0;
         this.position = (int) cellWidth + DIVIDER_GAP + scrollWidth + editor.getNumberAreaWidth() + UIConstants.DPIAdjust(16);
         return overflow;
      }
      return editor.computeHeightForZoom(zoom) > this.getHeight();
   }

   /**
    * False while a height ratio is pending; otherwise true when the current mode's stored position
    * is 0, as after a panel swap.
    */
   public boolean isAtStart() {
      if (this.docModel != null && !this.docModel.isRatioPending()) {
         return (this.docModel.getLayoutMode() == 0 ? this.savedPosition : this.position) == 0;
      }
      return false;
   }

   /**
    * Sets the divider so thumbnails show at the given zoom. With zoom 0.5, cell 200, no reserve,
    * gap 4 and number area 20, it lands at 100+4+0+20+16 = 140, and the width ratio stored
    * excludes the gap.
    */
   public void applyZoom(float zoom) {
      float cellWidth = zoom * this.getFontWidth();
      this.reserveWidth = this.getEditor().computeHeightForZoom(zoom) > this.getHeight() ? UIConstants.DPIAdjust(16) : 0;
      this.setDividerLocation(SlideUtils.toViewX((int) cellWidth + DIVIDER_GAP + this.reserveWidth + this.getEditor().getNumberAreaWidth() + UIConstants.DPIAdjust(16), this.getWidth()));
      this.position = this.dividerLocation;
      this.applyRatioToModel(((double) this.position - DIVIDER_GAP) / this.getWidth());
   }

   /**
    * Ignored after dispose. In mode 1, events 103 and 104 recheck the scroll bar reserve when the
    * divider is open and no thumbnail is pending or thumbnails are ready. Every event is forwarded
    * to the sorter in mode 1 and to the toolbar in any mode.
    */
   @Override
   public void onSlideEvent(SlideEvent event) {
      if (this.docModel == null) {
         return;
      }
      if (this.docModel.getLayoutMode() == 1) {
         int type = event.getType();
         if (this.dividerLocation > 1 && (type == 103 || type == 104)
               && (this.host.pendingThumbnail == null || this.host.thumbnailsReady)) {
            this.toggleMode();
         }

         if (this.getEditor() != null) {
            this.getEditor().onSlideEvent(event);
         }
      }

      if (this.toolbar != null) {
         this.toolbar.onModelEvent(event);
      }
   }
}
