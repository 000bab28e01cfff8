/*
 * Lays out a list row as two labels on a panel with no layout manager: the name on the left and,
 * for a String[] value, its second element in single quotes. Colours follow the list's selection
 * state, label bounds come from measured text widths and the list's fixed cell height, and the
 * focused row gets the look-and-feel focus border.
 */
package app.ui.sheetname;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class NameListRenderer extends JPanel implements ListCellRenderer {
   private Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
   private ELabel nameLabel = new ELabel();
   private ELabel refLabel = new ELabel();

   public NameListRenderer() {
      // A null layout lets the absolute bounds set for each row place the two labels.
      super(null);
      this.add(this.nameLabel);
      this.add(this.refLabel);
      this.setOpaque(true);
      this.setBorder(this.emptyBorder);
   }

   public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
      this.setComponentOrientation(list.getComponentOrientation());
      if (selected) {
         this.setBackground(list.getSelectionBackground());
         this.setForeground(list.getSelectionForeground());
         this.nameLabel.setBackground(list.getSelectionBackground());
         this.nameLabel.setForeground(list.getSelectionForeground());
         this.refLabel.setBackground(list.getSelectionBackground());
         this.refLabel.setForeground(list.getSelectionForeground());
      } else {
         this.setBackground(list.getBackground());
         this.setForeground(list.getForeground());
         this.nameLabel.setBackground(list.getBackground());
         this.nameLabel.setForeground(list.getForeground());
         this.refLabel.setBackground(list.getBackground());
         this.refLabel.setForeground(list.getForeground());
      }

      // A one-element array fills only the name, and null elements become empty text; the second
      // element is wrapped in single quotes, so {"Total", "X"} shows Total and 'X'.
      if (value instanceof String[]) {
         String[] parts = (String[])value;
         if (parts.length == 0) {
            this.nameLabel.setText("");
            this.refLabel.setText("");
         } else if (parts.length == 1) {
            this.nameLabel.setText(parts[0] == null ? "" : parts[0]);
            this.refLabel.setText("");
         } else {
            this.nameLabel.setText(parts[0] == null ? "" : parts[0]);
            this.refLabel.setText(parts[1] == null ? "" : "'".concat(parts[1]).concat("'"));
         }
      } else {
         this.nameLabel.setText(value == null ? "" : value.toString());
         this.refLabel.setText("");
      }

      Font font = list.getFont();
      this.nameLabel.setEnabled(list.isEnabled());
      this.nameLabel.setFont(font);
      this.refLabel.setEnabled(list.isEnabled());
      this.refLabel.setFont(font);
      int nameWidth = EBeanUtilities.getTextWidth(this.nameLabel.getText(), font, 0, 0);
      int refWidth = EBeanUtilities.getTextWidth(this.refLabel.getText(), font, 0, 0);
      // The panel is sized to the list's current width and fixed cell height, and both labels use
      // that full height.
      int width = list.getWidth();
      int cellHeight = list.getFixedCellHeight();
      this.setSize(width, cellHeight);
      EBeanUtilities.setBounds(this.nameLabel, this, 0, 0, nameWidth + 10, cellHeight);
      // Right-align the reference when both texts fit, otherwise place it right after the name.
      if (refWidth + nameWidth + UIConstants.DPIAdjust(20) < width) {
         // At unit scale, a 300-pixel list with a name 80 and a reference 100 pixels wide gives
         // 200 < 300, so the reference starts at 195; in a 180-pixel list it would start at 90.
         EBeanUtilities.setBounds(this.refLabel, this, width - refWidth - UIConstants.DPIAdjust(5), 0, refWidth + UIConstants.DPIAdjust(10), cellHeight);
      } else {
         EBeanUtilities.setBounds(this.refLabel, this, nameWidth + UIConstants.DPIAdjust(10), 0, refWidth + UIConstants.DPIAdjust(10), cellHeight);
      }

      // A focused row swaps the 1-pixel empty border for the look-and-feel focus border.
      this.setBorder(focused ? UIManager.getBorder("List.focusCellHighlightBorder") : this.emptyBorder);
      return this;
   }
}
