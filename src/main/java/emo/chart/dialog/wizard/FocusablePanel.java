/*
 * An opaque white EPanel whose isFocusable always returns true, so it can take keyboard focus.
 */
package emo.chart.dialog.wizard;

import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.LayoutManager;

/**
 * 用于获得焦点的EPanel
 */
class FocusablePanel extends EPanel {
    public FocusablePanel(LayoutManager layout) {
        super(layout);
        this.setOpaque(true);
        this.setBackground(Color.WHITE);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
