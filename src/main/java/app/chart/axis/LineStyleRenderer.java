/*
 * Renders combo box entries as horizontal line samples. The renderer is both the JLabel returned
 * for each row and the Icon it displays, so getListCellRendererComponent loads the row's style,
 * width, colour and selection state, and paintIcon draws them. Each entry value is an Object array
 * whose first two elements are decimal strings for line style and line width. paintIcon writes
 * these attributes into the document's pair buffer, flushes the buffer into an int flag, and
 * passes that flag to ChartColors.drawStyledLine. One instance serves every row, so values set for
 * one row remain until the next call.
 */
package app.chart.axis;

import emo.doors.DoorData;
import emo.doors.ShortPairBuffer;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import chart.render.ChartColors;
import app.color.picker.FillColorConstants;

//以线型图标呈现列表项的渲染器
class LineStyleRenderer extends JLabel implements ListCellRenderer, Icon {

    private Border lineBorder = BorderFactory.createLineBorder(FillColorConstants.lavenderColor,
                                                            1);
    private Border selectedBorder = BorderFactory.createLineBorder(Color.black, 3);

	private Border emptyBorder = BorderFactory.createEmptyBorder(1,1,1,1);

    private Color lineColor = Color.black;
    private int iconWidth;
    private int iconHeight;
    private int lineWidth = 1;
	private int lineStyle = 1;
	private LineStyleComboBox comboBox;
	private DoorData document;
	private boolean focused;
	private boolean selected;

    LineStyleRenderer(DoorData aDocument, LineStyleComboBox aComboBox){
		// The default icon is 85 by 15 design units, scaled by DPIAdjust.
		this( aDocument, aComboBox, java.awt.Color.black, UIConstants.DPIAdjust(85), UIConstants.DPIAdjust(15));
    }

    LineStyleRenderer(DoorData aDocument, LineStyleComboBox aComboBox, Color aColor,
    		                  int theIconWidth, int theIconHeight){
        document = aDocument;
		comboBox = aComboBox;
	    lineColor = aColor;
	    iconWidth = theIconWidth;
	    iconHeight = theIconHeight;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
    	// The background is 78 by 14 design units (85 - 7 and 16 - 2, each side scaled
    	// separately), and it is drawn at a fixed position rather than at x, y.
    	int width = UIConstants.DPIAdjust(85) - UIConstants.DPIAdjust(7);
    	int height = UIConstants.DPIAdjust(16) - UIConstants.DPIAdjust(2);

		UI2019 ui = UI2019.get( g, true);
		ui.rect( 0f, UIConstants.DPIAdjust(1), width, height, UIConstants.DPIAdjust(8), 0, getBackground(), 0f);
		// The white dotted outline marks rows that are selected or have focus.
		if ( focused || selected) {
			ui.dot( 0, UIConstants.DPIAdjust(1), width, height, UIConstants.DPIAdjust(8), Color.white);
		}

		ShortPairBuffer buffer = document.getBinder().getAttrTable().getPairBuffer();
		// All four pairs are put before flushTo, and its result is the flag that drawStyledLine
		// receives.
		buffer.putPair( -155, 2);

		buffer.putPair( -153, lineStyle);
		// Null or pure white becomes black, since a white line would not show on the white
		// background of unselected rows.
		int color = (lineColor == null || lineColor.getRGB() == java.awt.Color.WHITE.getRGB())
		? java.awt.Color.BLACK.getRGB() : lineColor.getRGB();
		buffer.putPair( -151, color);

		buffer.putPair( -154, lineWidth);

    	int flag = buffer.flushTo( 268435487, -1);
    	// The line runs horizontally from x + 3 to x + 74 at height y + 7, in scaled units.
    	ChartColors.drawStyledLine( document, flag, g, x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(7), x + UIConstants.DPIAdjust(74), y + UIConstants.DPIAdjust(7), false, 0, 1f, 1f);
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setLineColor(Color aColor){
        // Compares references, so a different Color object with the same value still triggers a
        // repaint.
        if(lineColor != aColor){
	        this.lineColor = aColor;
	        repaint();
        }
    }

    public void setLineWidth(int aWidth){
	    this.lineWidth = aWidth;
    }

	public void setLineStyle(int aStyle){
		this.lineStyle = aStyle;
	}

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus) {
    	// Without a combo box, the label is returned with whatever state it already holds.
    	if(comboBox == null)
    		return this;

    	Object[] content = (java.lang.Object[])value;
		setLineColor(comboBox.itemColor);
    	// A null entry returns after updating only the colour, so the style, width and icon from
    	// the previously rendered row remain.
    	if(content == null)
    		return this;
    	// Throws NumberFormatException if either element is not a decimal integer string, and
    	// ClassCastException if it is not a String.
    	setLineStyle(Integer.parseInt((String)content[0]));
    	setLineWidth(Integer.parseInt((String)content[1]));
        setIcon(this);
    	selected = isSelected;
    	focused = cellHasFocus;
        if (isSelected || cellHasFocus) {
        		setBackground(UIConstants.C2022_SELECTED);
        } else {
        		setBackground(Color.white);
        }
        return this;
    }
}
