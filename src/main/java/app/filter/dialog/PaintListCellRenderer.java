/*
 * Renders the rows of the colour dialog's two lists. Text entries are drawn centred, and any other
 * entry becomes a swatch filled with the Paint taken from the dialog's fill or font model, chosen
 * by kind. getListCellRendererComponent stores the paint, text, background and border for the row,
 * and paint then draws them.
 */
package app.filter.dialog;

import emo.dialog.texture.GradientFillPaint;
import emo.ebeans.EBorder;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 填充颜色和字体颜色的列表渲染
 *
 */
class PaintListCellRenderer extends ELabel implements ListCellRenderer {
	
	final ColorSelectDialog owner;
	private EBorder border;
	
	public PaintListCellRenderer(ColorSelectDialog owner, int kind){
		super();
		this.owner = owner;
		this.kind = kind;
		setOpaque(false);
	}

	private Paint paint;
	/**
	 * A value of 0 reads fillModel; any other value reads fontModel.
	 */
	private int kind;
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
		setEnabled(list.isEnabled());
		if(value instanceof String){
			paint = null;
			setText((String)value);
		}else{
			setText("");
			if (kind == 0){
				paint = (Paint)owner.fillModel.get(index);
			}else {
				paint = (Paint)owner.fontModel.get(index);
			}
		}
		if(isSelected){
			cellBackground = list.getSelectionBackground();
		}else{
			cellBackground = list.getBackground();
		}
		setBackground(cellBackground);
		// The selection border appears only on a focused, selected row; all other rows share one
		// lazily created EBorder.
		if(cellHasFocus && isSelected){
			setBorder(EBorder.SELECT_BORDER);
		}else{
			if (border == null){
				border = new EBorder(0xfc);
			}
			setBorder(border);
		}
		return this;
	}
	
	private Color cellBackground;
	/**
	 * The text origin is computed on the first text row painted and then kept for every later text
	 * row.
	 */
	private float textX = -1f, textY = -1f;
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		Color saveCol = g2d.getColor();
		g2d.setColor(getBackground());
		g2d.fillRect(1, 1, getWidth() - UIConstants.DPIAdjust(2),
				getHeight() - UIConstants.DPIAdjust(2));

		if (paint != null) {
			Paint savePaint = g2d.getPaint();
			// A GradientFillPaint is given the swatch rectangle first, so its gradient is laid out
			// over the area filled next.
			if (paint instanceof GradientFillPaint) {
				((GradientFillPaint) paint).setBounds(new Rectangle(
						UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(2),
						getWidth() - UIConstants.DPIAdjust(20),
						getHeight() - UIConstants.DPIAdjust(4)));
			}
			g2d.setPaint(paint);
			g2d.fillRect(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(2),
					getWidth() - UIConstants.DPIAdjust(20),
					getHeight() - UIConstants.DPIAdjust(4));
			g2d.setColor(getForeground());
			g2d.drawRect(
					UIConstants.DPIAdjust(10),
					UIConstants.DPIAdjust(2),
					getWidth() - UIConstants.DPIAdjust(20),
					getHeight() - UIConstants.DPIAdjust(4));
			g2d.setPaint(savePaint);
			// Disabled swatches get a translucent overlay in the disabled text colour, with alpha
			// 0x96 out of 0xFF.
			if (!isEnabled()) {
				Color c = UIConstants.DISABLED_TEXT_COLOR;
				g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(),
						0x96));
				g2d.fillRect(10, 2, getWidth() - 20, getHeight() - 4);
			}
		} else {
			if (textX == -1f && textY == -1f) {
				FontMetrics metrics = getFontMetrics(getFont());
					// The text is centred horizontally with its baseline 2 px above the bottom;
					// for example, width 100 and text width 40 give x = 30.
					textX = (getWidth() - metrics
						.stringWidth(getText())) / 2;
					textY = getHeight() - 2;
			}
			g2d.setFont(getFont());
			if (isEnabled()) {
				g2d.setColor(getForeground());
			} else {
				g2d.setColor(UIConstants.DISABLED_TEXT_COLOR);
			}
			// Antialiasing follows the font utility's hint for this string only and is switched
			// off afterwards.
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					emo.commonkit.font.FontUtils.getTextAntialiasingHint());
			g2d.drawString(getText(), textX, textY);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
		g2d.setColor(saveCol);
	}
}
