/*
 * Action listener tied to one container and one child component; any action removes that child and
 * repaints only the region it occupied.
 */
package app.sheet.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComponentRemover implements ActionListener {
   final SheetView owner;
   private final SheetView container;
   private final Component component;

   ComponentRemover(SheetView owner, SheetView container, Component component) {
      this.owner = owner;
      this.container = container;
      this.component = component;
   }

   public void actionPerformed(ActionEvent e) {
      this.container.remove(this.component);
      // Only the rectangle given by the removed child's bounds is repainted, not the whole
      // container.
      this.container.repaint(this.component.getBounds());
   }
}
