/*
 * Draws one texture swatch: a white background, an optional highlighted frame when the cell is
 * selected, and the texture paint as a rounded rectangle inset 3 pixels on each side.
 */
package app.fill2;

import emo.dialog.texture.PaintSwatch;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.border.Border;

class TexturePreviewPanel extends PaintSwatch {
  boolean highlighted;
  final PictureFillPanel owner;

  TexturePreviewPanel(PictureFillPanel owner, final Paint paint) {
    super(paint);
    this.owner = owner;
  }
  
  /**
   * Ignores any border, so none is ever drawn around the cell.
   */
  public void setBorder(final Border border) {
  }
  
  public void paintComponent(final Graphics g) {
    final int fillColor = 0;
    final int n2 = 0;
    final int n3 = this.size.width - 1;
    final int n4 = this.size.height - 1;
    g.setColor(Color.white);
    g.fillRect(0, 0, this.size.width, this.size.width);
    final PaintGraphics paintGraphics = PaintGraphics.get(n3, n4);
    // The highlight frame is drawn only when PaintGraphics is available and the cell is
    // highlighted.
    if (paintGraphics != null && this.highlighted) {
      paintGraphics.paintMenuBlock(0, 0, n3, n4, 1);
      paintGraphics.paintBorder(0, 0, n3, n4, 3, 0);
      paintGraphics.paint(g, fillColor, n2);
    }
    final Graphics2D g2 = (Graphics2D)g;
    UI2019.get(g2, true);
    if (this.fillPaint != null) {
      try {
        g2.setPaint(this.fillPaint);
        // A 40×40 cell gives n3 = 39, so the shape is 33×33 at (3, 3), with a DPI-scaled corner of
        // 8; a paint failure is ignored and the cell stays plain.
        super.paintRoundedShape(g2, 3, 3, n3 - 3 - 3, n4 - 3 - 3, UIConstants.DPIAdjust(8), 0, 0.0f);
      }
      catch (Exception e) {}
    }
  }

  //设置高亮状态并重绘
  public void setSelected(final boolean highlighted) {
    this.highlighted = highlighted;
    // Repaints so that the highlight change shows at once.
    this.repaint();
  }
}
