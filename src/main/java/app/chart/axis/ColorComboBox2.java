/*
 * Combo box whose list draws items with a ColorListRenderer built from the given DoorData.
 * setColor only stores a color that starts as black.
 */
package app.chart.axis;

import emo.ebeans.EComboBox;
import emo.doors.DoorData;

import java.awt.Color;

public class ColorComboBox2 extends EComboBox{
    
    Color color = Color.black;
    
    public ColorComboBox2( DoorData checkData, Object[] items, int selected)
    {
        super(items, selected);
        setVerScrollBarVisible(true);        
        setRenderer( new ColorListRenderer( checkData, this));
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
    
}
