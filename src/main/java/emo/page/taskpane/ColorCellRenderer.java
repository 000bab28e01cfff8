/*
 * Renders list cells by returning this same ColorItemView for every cell, whatever the value,
 * index or selection state, so every cell draws the same content; painting is skipped entirely
 * until a background color is set, so the cell stays blank while that color is null.
 */
package emo.page.taskpane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import app.color.picker.ColorItemView;
import app.color.picker.ListItemBase;

public final class ColorCellRenderer extends ColorItemView implements ListCellRenderer {

    private Color backgroundColor;
    
    public ColorCellRenderer(ListItemBase item) {
        super(item);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return this;
    }
    
    public void paintComponent(Graphics g) {
        if (backgroundColor == null)
            return;
        
        super.paintComponent(g);
    }
    
    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }
    
    public Color getBackgroundColor() {
        return backgroundColor;
    }
}
