package app.sheet.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The frame that holds an embedded sheet while it is edited in place: a panel negativeFlag pixels
 * larger on each side than the editor it holds, which paints a hatched border in that margin.
 */
public class ActionTarget extends JPanel {

  private static final long serialVersionUID = 1L;

  /** The width of the hatched border around the editor, in pixels. */
  public static final int negativeFlag = 4;

  /**
   * @param host the component the frame is added to
   * @param editor the embedded sheet being edited
   * @param sheetIndex the sheet of the workbook that is shown
   */
  public ActionTarget(JComponent host, EmbeddedObjectEditor editor, int sheetIndex) {
    super(null);
    setOpaque(false);
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    int w = getWidth(), h = getHeight();
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      Rectangle inner = new Rectangle(negativeFlag, negativeFlag, w - 2 * negativeFlag, h - 2 * negativeFlag);
      g2.setColor(Color.GRAY);
      // diagonal hatch over the whole panel, the editor inside covers its own area
      for (int d = -h; d < w; d += 4) {
        g2.drawLine(d, h, d + h, 0);
      }
      g2.setColor(Color.DARK_GRAY);
      g2.drawRect(0, 0, w - 1, h - 1);
      g2.drawRect(inner.x - 1, inner.y - 1, inner.width + 1, inner.height + 1);
    } finally {
      g2.dispose();
    }
  }
}
