/*
 * Formula-bar combo editor that supplies no item and ignores listeners; getEditorComponent alone
 * does the work.
 */
package app.dropdown;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;

class ComboEditor implements ComboBoxEditor {
   FormulaBar owner;

   public ComboEditor(FormulaBar formulaBar) {
      this.owner = formulaBar;
   }

   /**
    * When busy, it returns eventHub and enables the combo. Otherwise it returns the cell editor's
    * text component and enables the combo only while acceptButton, if present, is hidden.
    */
   public Component getEditorComponent() {
      this.owner.eventHub.setHorizontalAlignment(0);
      this.owner.eventHub.setFocusPainted(false);
      if (this.owner.busy) {
         this.owner.functionCombo.setEnabled(true);
         this.owner.enabledFlag = true;
         return this.owner.eventHub;
      } else {
         if (this.owner.acceptButton != null) {
            this.owner.functionCombo.setEnabled(!this.owner.acceptButton.isVisible());
         }

         this.owner.enabledFlag = false;
         return this.owner.cellEditor2.getTextComponent();
      }
   }

   public Object getItem() {
      return null;
   }

   public void removeActionListener(ActionListener listener) {
   }

   public void selectAll() {
   }

   public void addActionListener(ActionListener listener) {
   }

   public void setItem(Object item) {
   }

   /**
    * Drops the owner, after which getEditorComponent cannot be used.
    */
   public void release() {
      this.owner = null;
   }
}
