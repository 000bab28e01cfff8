/*
 * Holds a transparent label with a black line border whose text mirrors the owner component's
 * position text. updateText refreshes the label and returns the text for use as a tooltip.
 */
package g.a9.a.menu;

import emo.ebeans.ELabel;
import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;

class ValueTipPanel extends EPanel {
    private ELabel label;
    /**
     * The panel is resized only when the computed width exceeds this value.
     */
    private int minWidth = 70;

    final ScrollBarUI2 scrollBar;

    ValueTipPanel(ScrollBarUI2 scrollBar, int x, int y) {
        this.scrollBar = scrollBar;

        label = new ELabel();
        label.setBorder(BorderFactory.createLineBorder(Color.black));
        label.setOpaque(false);
    }

    public String updateText() {
        String str = scrollBar.getOwnerComponent().getPositionText();

        // Null or unchanged text skips the relayout but is still returned. The width adds 2 plus
        // the panel's side insets; for example, a 90-pixel label with zero insets gives 92.
        if (str != null && !str.equals(label.getText())) {
            label.setText(str);

            Dimension size = label.getUI().getPreferredSize(label);
            Insets insets = getInsets();

            if (size != null && size.width > 0 && size.height > 0) {
                int width = size.width + 2 + insets.left + insets.right;


                if (width > minWidth) {
                    setSize(width, size.height + 1 + insets.top + insets.bottom);
                    validate();
                }
            }
        }

        return str;
    }
}
