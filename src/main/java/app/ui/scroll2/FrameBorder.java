/*
 * Paints an etched frame in Metal theme colours around a DocumentPanel. It draws a dark shadow
 * rectangle one pixel short on the right and bottom, then highlight lines along the right and
 * bottom edges. Two single pixels in the control colour mark where the column header and the row
 * header meet the frame.
 */
package app.ui.scroll2;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class FrameBorder extends AbstractBorder implements UIResource {

   public void paintBorder(Component c, Graphics g, int x, int y,
                              int width, int height)
   {
      int colHeadHeight = 0;
      DocumentPanel scrollPane = (DocumentPanel)c;
      JComponent columnHeader = scrollPane.getColumnHeader();
      if ((columnHeader != null))
      {
        colHeadHeight = columnHeader.getHeight();
      }

      int rowHeadWidth = 0;
      JComponent rowHeader = scrollPane.getRowHeader();
      if ((rowHeader != null))
      {
        rowHeadWidth = rowHeader.getWidth();
      }

      // Translating to the border origin lets every draw call use zero-based coordinates, and the
      // matching translate at the end restores the Graphics for later painting.
      g.translate(x, y);
      g.setColor(MetalLookAndFeel.getControlDarkShadow());
      g.drawRect(0, 0, width-2, height-2);
      g.setColor(MetalLookAndFeel.getControlHighlight());
      g.drawLine(width-1, 1, width-1, height-1);
      g.drawLine(1, height-1, width-1, height-1);
      g.setColor(MetalLookAndFeel.getControl());
      g.drawLine(width-2, 2+colHeadHeight, width-2, 2+colHeadHeight);
      g.drawLine(1+rowHeadWidth, height-2, 1+rowHeadWidth, height-2);
      g.translate(-x, -y);
    }
}
