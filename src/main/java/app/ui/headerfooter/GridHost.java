/*
 * Hosts one GridPanel filling the given size and holds four static lit flags that GridPanel reads
 * when it paints. The setters only store a flag and request no repaint.
 */
package app.ui.headerfooter;

import javax.swing.JComponent;

public class GridHost extends JComponent {

    private GridPanel gridPanel;
    /**
     * Static, so every GridHost and GridPanel share these four flags.
     */
    static boolean topRightLit;
    static boolean bottomLeftLit;
    static boolean bottomRightLit;
    static boolean topLeftLit;

    public GridHost(int width, int height) {
        setLayout(null);
        buildPanel(width, height);
    }

    private void buildPanel(int width, int height) {
        gridPanel = new GridPanel();
        gridPanel.setBounds(0, 0, width, height);
        add(gridPanel);
    }

    void setFlash1(boolean b) {
        topRightLit = b;
    }

    void setFlash2(boolean b) {
        bottomLeftLit = b;
    }

    void setFlash3(boolean b) {
        topLeftLit = b;
    }

    void setFlash4(boolean b) {
        bottomRightLit = b;
    }
}
