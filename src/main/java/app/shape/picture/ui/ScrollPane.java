/*
 * GestureScrollPane whose border is painted by UI2019 as a single white rect over the whole
 * component, in place of the inherited border painting.
 */
package app.shape.picture.ui;

import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class ScrollPane extends GestureScrollPane {
	

    
    public ScrollPane(Component view) {
        super(view);
    }
    

    @Override
    protected void paintBorder(Graphics g) {

        UI2019.get(g, true).rect(0, 0, getWidth(), getHeight(), UIConstants.DPIAdjust(0), 12, Color.white, UIConstants.DPIAdjust(1.0f));

    }
}
