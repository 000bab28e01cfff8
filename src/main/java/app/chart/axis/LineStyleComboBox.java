/*
 * A combo box whose entries are drawn as line samples by a LineStyleRenderer; that renderer reads
 * itemColor for every entry.
 */
package app.chart.axis;

import emo.doors.DoorData;
import emo.ebeans.EComboBox;

import java.awt.Color;

public class LineStyleComboBox extends EComboBox {
    Color itemColor = Color.black;
	public LineStyleComboBox(DoorData aDocument, Object[] items, int width){
		super(items, width);
		setVerScrollBarVisible(true);
		setRenderer(new LineStyleRenderer(aDocument, this));
	}

	public void setItemColor(Color aColor)
	{
	    itemColor = aColor;
	}
}
