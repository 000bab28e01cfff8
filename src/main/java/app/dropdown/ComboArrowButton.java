/*
 * Arrow button of a CustomComboBox in the formula bar. On a plain left press during an edit state,
 * it can re-install the combo's editor component. Once the popup shows, it selects the item that
 * matches the function list box's current item. Press and release record whether the popup was
 * already open, so fireActionPerformed does not reopen a popup the same click just closed.
 */
package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.EIconButton;
import emo.ebeans.Fireable;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicComboBoxUI;

class ComboArrowButton extends EIconButton implements Fireable {
   private boolean wasPopupOpen;
   /**
    * Set at release from the press-time state, then read and cleared by fireActionPerformed, so it
    * affects one action at most.
    */
   private boolean suppressPopup;
   /**
    * Null when the button is created by CustomComboBox.updateUI, until the CustomComboBox
    * constructor assigns it; processMouseEvent and paint dereference it.
    */
   AppContext2 owner;

   ComboArrowButton(AppContext2 appContext) {
      super((Icon)null);
      super.setText("");
      this.owner = appContext;
   }

   protected void processMouseEvent(MouseEvent event) {
      int id = event.getID();
      boolean enabled = this.isEnabled();
      SheetView view = ((FormulaBar)this.owner.formulaBar).getEditState();
      // With no edit state the event is dropped entirely: there is no tooltip, no base button
      // handling and no popup tracking.
      if (view != null) {
         CustomComboBox combo = (CustomComboBox)this.getParent();
         // 16 is InputEvent.BUTTON1_MASK, so this branch runs only for the left button with no
         // modifier keys held.
         if (enabled && event.getModifiers() == 16) {
            FunctionListBox listBox = ((FormulaBar)this.owner.formulaBar).cellEditor2;
            // 501 is MOUSE_PRESSED; the canSwitch and isSwitching checks keep the switch to one
            // run per press.
            if (listBox.canSwitch() && !listBox.isSwitching() && EBeanUtilities.isLeftButton(event) && id == 501) {
               listBox.prepareSwitch();
               if (view.isMirrored()) {
                  listBox.setAlignment(2);
               } else {
                  listBox.setAlignment(0);
               }

               ((BasicComboBoxUI)combo.getUI()).addEditor();
               listBox.finishSwitch();
               combo.revalidate();
            }

            // a click that closes the popup must not reopen it on release
            if (id == 501) {
               this.wasPopupOpen = combo.isPopupVisible();
            } else if (id == 502) {
               this.suppressPopup = this.wasPopupOpen;
            }
         }

         // 504 and 505 are MOUSE_ENTERED and MOUSE_EXITED, which reach the base button even while
         // it is disabled.
         if (enabled || id == 504 || id == 505) {
            if (((FormulaBar)this.owner.formulaBar).busy) {
               EBeanUtilities.setToolTip(this, "函数");
            } else {
               EBeanUtilities.setToolTip(this, "名称框");
            }

            super.processMouseEvent(event);
            if (combo.isPopupVisible() && id == 501) {
               FunctionListBox currentBox = ((FormulaBar)this.owner.formulaBar).cellEditor2;
               if (currentBox.getCurrentItem() != null) {
                  // Items are matched by trimmed toString text. The first match is selected, null
                  // items are skipped, and nothing changes if none match.
                  for(int index = 0; index < combo.getItemCount(); ++index) {
                     if (combo.getItemAt(index) != null && combo.getItemAt(index).toString().trim().equals(currentBox.getCurrentItem().toString().trim())) {
                        ((FormulaBar)this.owner.formulaBar).active2 = false;
                        combo.setSelectedIndex(index);
                        ((FormulaBar)this.owner.formulaBar).active2 = true;
                        break;
                     }
                  }

               }
            }
         }

      }
   }

   public void fireActionPerformed(ActionEvent event) {
      EComboBox combo = (EComboBox)this.getParent();
      if (!combo.isEditable()) {
         combo.requestFocus();
         if (!this.suppressPopup) {
            combo.setPopupVisible(true);
         }

         this.suppressPopup = false;
      }
   }

   public void clearReference() {
      if (this.ui != null) {
         this.ui.uninstallUI(this);
         this.ui = null;
      }

   }

   public void paint(Graphics graphics) {
      Rectangle bounds = this.getBounds();
      int arrowWidth;
      int startX;
      if (this.owner.ui2019) {
         graphics.setColor(Color.white);
         graphics.fillRect(0, 0, bounds.width, bounds.height);
      } else {
         EBeanUtilities.drawHorizontalGradient((Graphics2D)graphics, 0, 0, bounds.width, bounds.height, -1, UIConstants.TOOLBAR_GRADIENT_COLOR_1, UIConstants.TOOLBAR_GRADIENT_COLOR_2, UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_4);
         if (!this.isEnabled()) {
            graphics.setColor(Color.gray);
         }
      }

      arrowWidth = UIConstants.DPIAdjust(this.owner.ui2019 ? 7 : 5);
      startX = (bounds.width - arrowWidth) / 2;
      int y = (bounds.height - UIConstants.DPIAdjust(this.owner.ui2019 ? 5 : 3)) / 2;
      graphics.setColor(this.owner.ui2019 ? UIConstants.C2019_TPLIST_ARROW : (this.isEnabled() ? UIConstants.WINDOW_FONTCOLOR : Color.GRAY));
      int x = startX;

      // draw the down arrow as shrinking horizontal lines
      for(int lineWidth = arrowWidth; lineWidth >= 0; ++x) {
         // With arrowWidth 5 the loop draws three rows spanning x to x+5, x+1 to x+4 and x+2 to
         // x+3, each one row lower; with 7 it draws four rows.
         graphics.drawLine(x, y, lineWidth + x, y);
         lineWidth -= 2;
         ++y;
      }

      if (!this.owner.ui2019) {
         this.paintBorder(graphics);
      }

   }
}
