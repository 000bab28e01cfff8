package app.chart.axis;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * The preview of the text direction page of the chart format dialogs: the sample text drawn at
 * the angle the settings give, or set upright letter under letter for the stacked orientation
 * (orientation mode 1).
 */
public class FrameEdge extends JComponent {

	private static final String SAMPLE = "\u6587\u672c";

	private StyleListPanel owner;
	private AxisSettings model;

	public FrameEdge(StyleListPanel owner) {
		this.owner = owner;
		setOpaque(true);
	}

	/** Shows the settings of the given page. */
	public void bind(StyleListPanel owner, AxisSettings model) {
		this.owner = owner;
		this.model = model;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Insets in = getInsets();
		int w = getWidth() - in.left - in.right;
		int h = getHeight() - in.top - in.bottom;
		g.setColor(getBackground());
		g.fillRect(in.left, in.top, w, h);
		if (model == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.BLACK);
		g2.setFont(getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12));
		FontMetrics fm = g2.getFontMetrics();
		int cx = in.left + w / 2;
		int cy = in.top + h / 2;
		if (model.getOrientationMode() == 1) {
			int lineHeight = fm.getAscent() + fm.getDescent();
			int y = cy - lineHeight * SAMPLE.length() / 2 + fm.getAscent();
			for (int i = 0; i < SAMPLE.length(); i++) {
				String c = SAMPLE.substring(i, i + 1);
				g2.drawString(c, cx - fm.stringWidth(c) / 2, y);
				y += lineHeight;
			}
		} else {
			int angle = owner != null && owner.isAutoMode() ? 0 : model.getRotation();
			g2.transform(AffineTransform.getRotateInstance(Math.toRadians(-angle), cx, cy));
			g2.drawString(SAMPLE, cx - fm.stringWidth(SAMPLE) / 2, cy + (fm.getAscent() - fm.getDescent()) / 2);
		}
		g2.dispose();
	}
}
