/*
 * Editable combo box for the formula bar that acts as its own LayoutManager and uses a
 * ComboArrowButton plus, by default, a ComboEditor. When its popup opens it hides the cell
 * editor's or editor field's caret and takes focus. When the popup closes it restores whichever
 * caret and focus it hid, then clears the selection. Enter confirms the cell editor's input, and
 * navigation keys run with the host's active2 flag cleared. repaint, validate, revalidate,
 * setBounds and both focus requests go through SheetFormulaUtil, which calls the matching public
 * _T method by name.
 */
package app.dropdown;

import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EComboBox;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import app.sheet.view.SheetView;
import app.text.layout.CellEditor2;
import app.ui3.ToolbarDirections;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;

public class CustomComboBox extends EComboBox implements LayoutManager, SSAwtInvokeInterface {
   FormulaBar host;
   ComboBoxEditor defaultEditor;
   ComboBoxEditor customEditor;
   /**
    * Despite its name, this records whether the cell editor's caret was visible when the popup
    * opened, and is read again when it closes.
    */
   boolean wasPopupVisible;
   /**
    * Consulted only for the ui2019 flag; host supplies the components that are laid out and is the
    * field cleared by reset.
    */
   final FormulaBar ownerFrame;

   public CustomComboBox(FormulaBar ownerBar, FormulaBar hostBar) {
      super(true);
      this.ownerFrame = ownerBar;
      this.host = hostBar;
      this.createLayoutManager();
      ((ComboArrowButton)this.button).owner = hostBar.appContext;
   }

   /**
    * The first call always creates and returns the default ComboEditor, even if setEditor already
    * stored a custom one; later calls prefer the custom editor.
    */
   public ComboBoxEditor getEditor() {
      if (this.defaultEditor == null) {
         this.defaultEditor = new ComboEditor(this.host);
         return this.defaultEditor;
      } else if (this.customEditor != null) {
         return this.customEditor;
      } else {
         return this.defaultEditor;
      }
   }

   public void setEditor(ComboBoxEditor newEditor) {
      super.setEditor(newEditor);
      this.customEditor = newEditor;
   }

   /**
    * The body runs once. After a ComboArrowButton is in place, later look-and-feel updates return
    * immediately. The new button has no owner yet.
    */
   public void updateUI() {
      if (this.button instanceof ComboArrowButton) {
         return;
      }
      super.updateUI();
      this.button = new ComboArrowButton(null);
      super.setUI(super.getUI());
   }

   /**
    * Draws a one-pixel frame only in ui2019 mode; in the other mode no border is painted.
    */
   public void paintBorder(Graphics graphics) {
      if (this.ownerFrame.appContext.ui2019) {
         graphics.setColor(UIConstants.disableEIOLAF ? PaintGraphics.normalThumbLine : RUIConstants.SS_FORMULABAR_BORDER_COLOR);
         graphics.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
      }

   }

   protected LayoutManager createLayoutManager() {
      return this;
   }

   protected JButton getArrowButton() {
      return this.button;
   }

   public void addLayoutComponent(String name, Component component) {
   }

   public void removeLayoutComponent(Component component) {
   }

   public Dimension preferredLayoutSize(Container container) {
      return container.getPreferredSize();
   }

   public Dimension minimumLayoutSize(Container container) {
      return container.getMinimumSize();
   }

   /**
    * Skipped entirely when host is null, as after reset. With width 100, zero insets and
    * buttonWidth 16, the arrow sits at x 84 (one pixel less in ui2019) and the editor gets width
    * 84.
    */
   public void layoutContainer(Container container) {
      if (this.host != null) {
         CustomComboBox combo = (CustomComboBox)container;
         int width = combo.getWidth();
         int height = combo.getHeight();
         Insets insets = combo.getInsets();
         int buttonWidth = ToolbarDirections.arrowButtonWidth;
         // Besides the insets, the inner height loses one more DPI-adjusted pixel, or two in
         // ui2019 mode.
         int innerHeight = height - insets.bottom - insets.top - UIConstants.DPIAdjust(this.ownerFrame.appContext.ui2019 ? 2 : 1);
         if (buttonWidth > MAX_BUTTON_WIDTH) {
            buttonWidth = MAX_BUTTON_WIDTH;
         }

         if (combo.getArrowButton() != null) {
            if (this.ownerFrame.appContext.ui2019) {
               combo.getArrowButton().setBounds(width - buttonWidth - insets.right - ToolbarDirections.onePixel, insets.top + ToolbarDirections.onePixel, buttonWidth, innerHeight);
            } else {
               combo.getArrowButton().setBounds(width - buttonWidth - insets.right, insets.top + ToolbarDirections.onePixel, buttonWidth, innerHeight);
            }
         }

         if (combo.editor != null) {
            combo.editor.setBounds(insets.left, insets.top, width - insets.left - buttonWidth - insets.right, innerHeight);
         }

         // eventHub and the cell editor's text component are both positioned on every layout,
         // whichever one ComboEditor currently supplies, so either is already placed when swapped
         // in.
         this.host.eventHub.setBounds(insets.left + ToolbarDirections.onePixel, insets.top + ToolbarDirections.onePixel, width - insets.left - buttonWidth - insets.right - UIConstants.DPIAdjust(2), innerHeight);
         if (this.ownerFrame.appContext.ui2019) {
            this.host.cellEditor2.getTextComponent().setBounds(insets.left + UIConstants.DPIAdjust(4), insets.top + ToolbarDirections.onePixel, width - insets.left - buttonWidth - insets.right - ToolbarDirections.editorInset, innerHeight);
         } else {
            this.host.cellEditor2.getTextComponent().setBounds(insets.left + ToolbarDirections.onePixel, insets.top + ToolbarDirections.onePixel, width - insets.left - buttonWidth - insets.right - UIConstants.DPIAdjust(2), innerHeight);
         }

      }
   }

   public void firePopupMenuWillBecomeVisible() {
      super.firePopupMenuWillBecomeInvisible();
      SheetView view = this.host.getEditState();
      if (view != null && view.getActiveEditor() instanceof CellEditor2) {
         CellEditor2 cellEditor = (CellEditor2)view.getActiveEditor();
         if (cellEditor != null && cellEditor.getView() != null) {
            // remember where the caret was shown so it can be restored when the popup closes
            if (cellEditor.getView().getCaret().isVisibleFlag()) {
               this.wasPopupVisible = true;
               cellEditor.getView().getCaret().setVisibleFlag(false);
            } else {
               this.wasPopupVisible = false;
               this.host.editorField.getCaret().setVisibleFlag(false);
            }

            this.requestFocusInWindow();
         }
      }

   }

   public void firePopupMenuWillBecomeInvisible() {
      super.firePopupMenuWillBecomeInvisible();
      SheetView view = this.host.getEditState();
      if (view != null && view.getActiveEditor() instanceof CellEditor2) {
         CellEditor2 cellEditor = (CellEditor2)view.getActiveEditor();
         if (cellEditor != null && cellEditor.getView() != null) {
            // Gives the caret and focus back to the same component that lost them when the popup
            // opened.
            if (this.wasPopupVisible) {
               cellEditor.getView().getCaret().setVisibleFlag(true);
               view.requestFocus();
            } else {
               this.host.editorField.getCaret().setVisibleFlag(true);
               this.host.editorField.requestFocus();
            }
         }
      }

      // Runs on every close, even without an edit state, so the combo shows no selection once
      // closed.
      this.setSelectedItem((Object)null);
   }

   public void processKeyEvent(KeyEvent event) {
      int keyCode = event.getKeyCode();
      // 33, 34, 36, 35, 38, 40 and 27 are Page Up, Page Down, Home, End, Up, Down and Escape.
      if (keyCode != 33 && keyCode != 34 && keyCode != 36 && keyCode != 35 && keyCode != 38 && keyCode != 40 && keyCode != 27) {
         // Enter (10) reports the selected item as SELECTED, confirms the cell editor's input,
         // closes the popup and consumes the key.
         if (keyCode == 10) {
            this.fireItemStateChanged(new ItemEvent(this, 0, this.getSelectedItem(), 1));
            this.host.cellEditor2.confirmInput();
            this.setPopupVisible(false);
            event.consume();
         } else {
            super.processKeyEvent(event);
         }
      } else {
         // navigation keys: suppress selection handling while the list moves
         this.host.active2 = false;
         super.processKeyEvent(event);
         this.host.active2 = true;
         event.consume();
      }

   }

   protected void processMouseEvent(MouseEvent event) {
      super.processMouseEvent(event);
   }

   /**
    * Detaches the host and both editors. Afterwards layoutContainer does nothing, and getEditor
    * builds a fresh ComboEditor with no owner.
    */
   public void reset() {
      this.host = null;
      this.defaultEditor = null;
      this.customEditor = null;
   }

   public void repaint_T(long tm, int x, int y, int width, int height) {
      super.repaint(tm, x, y, width, height);
   }

   public void repaint(long tm, int x, int y, int width, int height) {
      // Each public override forwards to its _T twin by method name and parameter classes, so
      // renaming a _T method or changing its parameters must be matched in these arguments.
      SheetFormulaUtil.invokeMethodAsync(this, "repaint_T", new Class[]{Long.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{tm, x, y, width, height}, true, -1, true);
   }

   public void validate_T() {
      super.validate();
   }

   public void validate() {
      SheetFormulaUtil.invokeMethodAsync(this, "validate_T", (Class[])null, (Object[])null, true, -1, true);
   }

   public void revalidate_T() {
      super.revalidate();
   }

   public void revalidate() {
      SheetFormulaUtil.invokeMethodAsync(this, "revalidate_T", (Class[])null, (Object[])null, true, -1, true);
   }

   public void setBounds_T(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
   }

   public void setBounds(int x, int y, int width, int height) {
      SheetFormulaUtil.invokeMethodAsync(this, "setBounds_T", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{x, y, width, height}, true, -1, true);
   }

   public void requestFocus_T() {
      super.requestFocus();
   }

   public void requestFocus() {
      SheetFormulaUtil.invokeMethodAsync(this, "requestFocus_T", (Class[])null, (Object[])null, true, -1, true);
   }

   public boolean requestFocusInWindow_T() {
      return super.requestFocusInWindow();
   }

   public boolean requestFocusInWindow() {
      // Unlike the other forwards, this uses invokeMethod and returns the Boolean produced by
      // requestFocusInWindow_T.
      return (Boolean)SheetFormulaUtil.invokeMethod(this, "requestFocusInWindow_T", (Class[])null, (Object[])null, true, -1, true);
   }
}
