/*
 * Renders one cell of a names table in two passes: getTableCellRendererComponent caches the
 * selection and focus flags, the value's text, a scope icon and the text's pixel width, and paint
 * draws only from that cache. paint clears the cell, draws the icon at the left and the text,
 * shortened by fitText, beside it; a selected cell then gets a filtered icon, a highlight band and
 * white text on top.
 */
package app.ui.sheetname;

import emo.ebeans.ColorFilter;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class NameCellRenderer extends ELabel implements TableCellRenderer {
   protected boolean focused;
   private boolean selected;
   private int textWidth;
   private int iconWidth;
   private int iconHeight;
   private Icon icon;
   private String text;
   final NameSelectionListener owner;

   public NameCellRenderer(NameSelectionListener owner) {
      super();
      this.iconWidth = UIConstants.DPIAdjust(16);
      this.iconHeight = UIConstants.DPIAdjust(16);
      this.owner = owner;
      this.setOpaque(true);
      this.setForeground(UIConstants.WINDOW_FONTCOLOR);
      this.setBackground(UIConstants.WINDOW_BACKCOLOR);
      this.setBorder(null);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      this.selected = isSelected;
      this.focused = hasFocus;
      this.text = value.toString();
      // A scope index of -1 selects one image, and any other index selects the other.
      this.icon = ImageLoader.getIcon(this.owner.getScopeIndex(row) == -1 ? 4707 : 4706);
      this.textWidth = EBeanUtilities.getTextWidth(this.text, UIConstants.FONT, 0, 0);
      return this;
   }

   public void paint(Graphics graphics) {
      super.paintComponent(graphics);
      int height = this.getHeight();
      int ascent = this.getFontMetrics(UIConstants.FONT).getAscent();
      // Places the text's ascent just below the top of the vertically centred icon, so text and
      // icon start at the same height.
      int baseline = (height - this.iconHeight) / 2 + ascent;
      Graphics2D g2d = (Graphics2D)graphics;
      g2d.setFont(UIConstants.FONT);
      g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
      g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
      g2d.setColor(this.getForeground());
      if (this.icon != null) {
         this.icon.paintIcon(this, graphics, 0, (height - this.iconWidth) / 2);
      }

      // The shortened text is stored back into the field, so later reads see the fitted string
      // until the getter runs again.
      this.text = this.fitText(this.text);
      AttributedString attributed = new AttributedString(this.text);
      AttributedCharacterIterator iterator = attributed.getIterator();
      g2d.drawString(iterator, this.iconWidth + UIConstants.DPIAdjust(4), baseline);
      // Selection is painted over the normal pass: the icon is redrawn through ColorFilter, and
      // the band starts 2 scaled pixels after the icon and covers the first drawing of the text
      // before it is drawn again in white.
      if (this.selected) {
         Icon selectedIcon = ColorFilter.getIcon(this.icon, 9);
         if (selectedIcon != null) {
            selectedIcon.paintIcon(this, graphics, 0, (height - this.iconWidth) / 2);
         }

         g2d.setColor(UIConstants.C2019_SELECTED);
         g2d.fillRect(this.iconWidth + UIConstants.DPIAdjust(2), 0, this.getWidth(), this.getHeight());
         g2d.setColor(Color.WHITE);
         g2d.drawString(iterator, this.iconWidth + UIConstants.DPIAdjust(4), baseline);
      }

   }

   // Shortens the text with a trailing "..." until it fits beside the icon.
   public String fitText(String value) {
      int length = value.length();
      int required = this.textWidth + this.iconWidth + UIConstants.DPIAdjust(6);
      if (required > this.getWidth() - UIConstants.DPIAdjust(10)) {
         do {
            required = EBeanUtilities.getTextWidth(value, UIConstants.FONT, 0, 0) + this.iconWidth + UIConstants.DPIAdjust(6);
            if (required <= this.getWidth() - UIConstants.DPIAdjust(10) || --length < 3) {
               break;
            }

            // Each round cuts one more character. For an eight-character value, the first cut
            // keeps four characters plus the dots (seven in all) and the next keeps three plus the
            // dots (six). The loop stops once the width fits or the counter drops below 3.
            value = value.substring(0, length - 3).concat("...");
         } while(true);

         return value;
      } else {
         return value;
      }
   }

   public int getPreferredWidth() {
      // Uses the icon's own width rather than the scaled iconWidth field, and the unshortened text
      // width, plus 5 scaled pixels of padding.
      return this.textWidth + this.icon.getIconWidth() + UIConstants.DPIAdjust(5);
   }
}
