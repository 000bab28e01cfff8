/*
 * Panel of nine radio buttons placed at the corners, edge midpoints and center of a white area
 * POSITION_PANEL_WIDTH wide and three rows high, with a black frame drawn through the centers of
 * the outer buttons. The buttons share one EButtonGroup, whose index is what getSelectedIndex and
 * setSelectedIndex read and write. A double click on any of the buttons calls applySettings on the
 * owning OptionDialog.
 */
package emo.page.taskpane;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import ui.LayoutMetrics;
import ui.pane.TaskPaneLayout;

class LayoutChoicePanel extends EPanel implements MouseListener {

    private ERadioButton centerButton, topCenterButton, bottomCenterButton, midLeftButton, midRightButton, bottomRightButton,
    bottomLeftButton, topRightButton, topLeftButton;
    
    private EButtonGroup buttonGroup;

    /**
     * Dialog whose applySettings runs on a double click.
     */
    final OptionDialog owner;
    
    public LayoutChoicePanel(OptionDialog dialog) {
        super(null);
        
        owner = dialog;
        
        setBackground(Color.WHITE);
        this.setSize(TaskPaneLayout.POSITION_PANEL_WIDTH, 3 * LayoutMetrics.ROW_HEIGHT);
        
        centerButton = new ERadioButton();
        topCenterButton = new ERadioButton();
        bottomCenterButton = new ERadioButton();
        midLeftButton = new ERadioButton();
        midRightButton = new ERadioButton();
        bottomRightButton = new ERadioButton();
        bottomLeftButton = new ERadioButton();
        topRightButton = new ERadioButton();
        topLeftButton = new ERadioButton();
        
        // Columns sit at x = 0, width / 2 - RADIO_SIZE / 2 and width - RADIO_SIZE; rows likewise
        // sit at y = 0, at the vertical middle minus half a button, and at the bottom minus one
        // button, so every button lies inside the panel.
        topLeftButton.added(this, 0, 0);
        topCenterButton.added(this, TaskPaneLayout.POSITION_PANEL_WIDTH / 2 - LayoutMetrics.RADIO_SIZE / 2, 0);
        topRightButton.added(this, TaskPaneLayout.POSITION_PANEL_WIDTH - LayoutMetrics.RADIO_SIZE, 0);
        midLeftButton.added(this, 0, 3 * LayoutMetrics.ROW_HEIGHT / 2 - LayoutMetrics.RADIO_SIZE / 2);
        centerButton.added(this, TaskPaneLayout.POSITION_PANEL_WIDTH / 2 - LayoutMetrics.RADIO_SIZE / 2, 3 * LayoutMetrics.ROW_HEIGHT / 2 - LayoutMetrics.RADIO_SIZE / 2);
        midRightButton.added(this, TaskPaneLayout.POSITION_PANEL_WIDTH - LayoutMetrics.RADIO_SIZE, 3 * LayoutMetrics.ROW_HEIGHT / 2 - LayoutMetrics.RADIO_SIZE / 2);
        bottomLeftButton.added(this, 0, 3 * LayoutMetrics.ROW_HEIGHT - LayoutMetrics.RADIO_SIZE);
        bottomCenterButton.added(this, TaskPaneLayout.POSITION_PANEL_WIDTH / 2 - LayoutMetrics.RADIO_SIZE / 2, 3 * LayoutMetrics.ROW_HEIGHT - LayoutMetrics.RADIO_SIZE);
        bottomRightButton.added(this, TaskPaneLayout.POSITION_PANEL_WIDTH - LayoutMetrics.RADIO_SIZE, 3 * LayoutMetrics.ROW_HEIGHT - LayoutMetrics.RADIO_SIZE);
        // The group order sets the indices: 0 is the center, 1 to 3 the top row left to right, 4
        // middle left, 5 middle right, and 6 to 8 the bottom row left to right. This differs from
        // the grid order in which the buttons were placed.
        buttonGroup = new EButtonGroup(new ERadioButton[] { centerButton, topLeftButton, topCenterButton, topRightButton,
        midLeftButton, midRightButton, bottomLeftButton, bottomCenterButton, bottomRightButton }, null, null);
        
        centerButton.addMouseListener(this);
        topCenterButton.addMouseListener(this);
        bottomCenterButton.addMouseListener(this);
        midLeftButton.addMouseListener(this);
        midRightButton.addMouseListener(this);
        bottomRightButton.addMouseListener(this);
        bottomLeftButton.addMouseListener(this);
        topRightButton.addMouseListener(this);
        topLeftButton.addMouseListener(this);
    }
    
    
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Color oldColor = g.getColor();
        g.setColor(Color.BLACK);
        // The frame starts half a button in and spans the width minus one button, so its corners
        // pass through the centers of the corner buttons; with RADIO_SIZE 20 and width 100, it
        // runs from x 10 to x 90.
        g.drawRect((LayoutMetrics.RADIO_SIZE / 2), (LayoutMetrics.RADIO_SIZE / 2), TaskPaneLayout.POSITION_PANEL_WIDTH - LayoutMetrics.RADIO_SIZE, 3 * LayoutMetrics.ROW_HEIGHT - LayoutMetrics.RADIO_SIZE);
        g.setColor(oldColor);
    }
    
    public int getSelectedIndex() {
        return buttonGroup.getSelectIndex();
    }
    
    public void setSelectedIndex(int index) {
        // Indices past the last button, above 8, are ignored and leave the selection as it is;
        // lower values go straight to the group.
        if (index > buttonGroup.buttons.length - 1)
            return;
        
        buttonGroup.setSelectIndex(index);
    }
    
    /**
     * Returns the button at the group's selected index, counted in the group order set in the
     * constructor.
     */
    public Component getSelectedButton() {
        return buttonGroup.buttons[buttonGroup.getSelectIndex()];
    }
    
    /**
     * Drops the button and group references, so the selection methods must not be called
     * afterwards.
     */
    public void release() {
        centerButton = null;
        topCenterButton = null;
        bottomCenterButton = null;
        midLeftButton = null;
        midRightButton = null;
        bottomRightButton = null;
        bottomLeftButton = null;
        topRightButton = null;
        topLeftButton = null;
        buttonGroup = null;
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == centerButton || e.getSource() == topCenterButton
        || e.getSource() == bottomCenterButton || e.getSource() == midLeftButton || e.getSource() == midRightButton
        || e.getSource() == bottomRightButton || e.getSource() == bottomLeftButton || e.getSource() == topRightButton
        || e.getSource() == topLeftButton) {
            // a double click on any position button confirms the owning dialog
            if (e.getClickCount() == 2)
                owner.applySettings();
        }
    }

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
}
