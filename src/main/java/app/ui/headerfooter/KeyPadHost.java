/*
 * Hosts one KeyPadPanel covering the given size and holds three static lit flags that KeyPadPanel
 * reads on each paint. The setters only store a flag and trigger no repaint.
 */
package app.ui.headerfooter;

import javax.swing.JComponent;

public class KeyPadHost extends JComponent {

    private KeyPadPanel keyPad;
    /**
     * Static, so every instance shares these flags.
     */
    static boolean firstLit;
    static boolean secondLit;
    static boolean thirdLit;

    public KeyPadHost(int width, int height) {
        setLayout(null);
        buildPanel(width, height);
    }

    private void buildPanel(int width, int height) {
        keyPad = new KeyPadPanel();
        keyPad.setBounds(0, 0, width, height);
        add(keyPad);
    }

    void setFirstLit(boolean b) {
        firstLit = b;
    }

    void setSecondLit(boolean b) {
        secondLit = b;
    }

    void setThirdLit(boolean b) {
        thirdLit = b;
    }
}
