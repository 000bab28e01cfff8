/*
 * Shows a grid of texture swatches inside the picture-fill panel and brings that panel's state up
 * to date when the grid is activated. The constructor replaces the base class cells with preview
 * cells bound to the owning panel and gives each cell a mouse handler that knows its index.
 * layoutGrid then places the cells in the grid and sets their tooltips. onActivated runs three
 * separate checks against the owner's fill and picture state, then hands focus back to the active
 * text editor, or else to the shape controller.
 */
package app.fill2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.align.StyleAttributes;
import app.slide.view.SlideEditorPanel;
import app.quaverio.format.FormatUtil;

import emo.dialog.texture.SwatchMouseHandler;
import emo.dialog.texture.TextureGridPanel;

import java.awt.GridLayout;
import java.awt.Insets;

public class FillTextureGridPanel extends TextureGridPanel {
  final PictureFillPanel owner;
  
  /**
   * Cells are built here but not added to the panel; removeAll drops whatever the base constructor
   * added, so layoutGrid can add the new cells.
   */
  FillTextureGridPanel(final PictureFillPanel panel) {
    super();
    this.owner = panel;
    this.removeAll();
    for (int i = 0; i < this.cellCount; ++i) {
      this.cells[i] = new TexturePreviewPanel(panel, this.patterns[i]);
      // Each handler is given its cell index so that a click can be tied back to that cell.
      this.cells[i].addMouseListener(new SwatchMouseHandler(this, i));
    }
  }
  
  public void layoutGrid() {
    this.removeAll();
    // 8 rows by 6 columns gives 48 slots; because rows is non-zero, GridLayout works out the
    // column count from the number of components, so more than 48 cells would widen the grid.
    this.setLayout(new GridLayout(8, 6));
    for (int i = 0; i < this.cellCount; ++i) {
      this.add(this.cells[i]);
      this.cells[i].setToolTipText(this.getDescription(i));
    }
  }
  
  public void onActivated() {
    // Flag B is raised on every activation and is lowered only when a picture gets loaded below.
    UiState.setFlagB(true);
    StyleAttributes attributes = FormatUtil.getStyleAttributes(owner.context);
    final int anchorX = UiState.getAnchorX();
    // Style attributes are pushed back to the context only when anchor X is 2 and FillLinePanel is
    // not in the middle of an update.
    if (attributes != null && owner.fillState != null && anchorX == 2 && !FillLinePanel.isUpdating()) {
      owner.applyState(attributes);
      FormatUtil.applyStyleAttributes(owner.context, attributes);
    }
    // The first load happens only while there is no picture source and the current fill actually
    // holds data; the provider value is cached right after loading.
    if (owner.pictureSource == null && owner.hasPicture() && PictureFillPanel.current.getCurrentFill() != null && PictureFillPanel.current.getCurrentFill().getData() != null) {
      owner.loadPicture();
      owner.cachedValue = owner.pictureProvider.fetchValue();
      UiState.setFlagB(false);
    }
    // For anchor X 0 or 1, an existing image is reset and the cached value is fetched again.
    if (owner.fillState != null && owner.fillState.image != null && (anchorX == 0 || anchorX == 1) && owner.hasPicture()) {
      owner.resetPicture();
      owner.cachedValue = owner.pictureProvider.fetchValue();
    }
    final TextEditor activeEditor = EditorHelper.getActiveEditor(owner.context);
    if (activeEditor != null) {
      PictureFillPanel.current.getSharedPanel().refresh();
      activeEditor.requestFocusInWindow();
    }
    else {
      owner.context.getShapeController().restoreFocus();
      // Only a context of type 2 has a slide editor view; mode 4 with a text panel gets focus
      // there.
      if (owner.context.type == 2) {
        final SlideEditorPanel slideEditorPanel = (SlideEditorPanel)owner.context.getActiveView();
        if (slideEditorPanel != null && slideEditorPanel.getCurrentMode() == 4 && slideEditorPanel.getTextPanel() != null) {
          slideEditorPanel.getTextPanel().requestFocusInWindow();
        }
      }
    }
  }
  
  /**
   * Fixed 3-pixel inset on every side, whatever border is set.
   */
  public Insets getInsets() {
    final int n = 3;
    return new Insets(n, n, n, n);
  }
}
