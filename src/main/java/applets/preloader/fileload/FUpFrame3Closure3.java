/*
 * Mouse listener for a file row's close button. Hovering swaps the button's icon. A click is
 * accepted only once isDownFinish is set; it removes the row panel and the row's path from
 * addFiles. It then cuts the list's preferred height by one 55-pixel row, never below 278, and
 * revalidates the scroll pane.
 */
package applets.preloader.fileload;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

class FUpFrame3Closure3 implements MouseListener {
    private final FUpFrame3 owner;

    FUpFrame3Closure3(FUpFrame3 owner) { this.owner = owner; }

    @Override
    public void mouseReleased(MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {
        JButton btn = (JButton) e.getSource();
        // The icon is reloaded from the img folder next to this class on each exit and entry. The
        // cast assumes the listener is attached only to a JButton.
        Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("img/btn_close.png"));
        btn.setIcon(new ImageIcon(image));
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        JButton btn = (JButton) e.getSource();
        Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("img/btn_close_hover.png"));
        btn.setIcon(new ImageIcon(image));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Clicks are ignored until the upload pass sets isDownFinish, so rows stay put during an
        // upload.
        if (owner.isDownFinish) {
            JButton focusButton = (JButton) e.getSource();
            // The button's parent is the row panel, and the button's name is the addFiles key for
            // that row.
            JPanel removePanel = (JPanel) focusButton.getParent();
            owner.fileListPanel.remove(removePanel);
            owner.fileListPanel.repaint();
            owner.fileListPanel.validate();

            owner.filescrolPane.repaint();
            owner.filescrolPane.validate();
            owner.addFiles.remove(focusButton.getName());
            // VER_HEIGHT is static, so every FUpFrame3 shares this 55-pixel-per-row count.
            FUpFrame3.VER_HEIGHT -= 55;
            if (owner.fileListPanel.getComponentCount() == 0 || owner.addFiles.size() == 0) {
                owner.delete.setEnabled(false);
                owner.upload.setEnabled(false);
            }
            // Example: a VER_HEIGHT of 390 keeps a preferred height of 390, whereas 280 or less,
            // such as 170, gives 278.
            if (FUpFrame3.VER_HEIGHT <= 280) {
                owner.fileListPanel.setPreferredSize(new Dimension(owner.fileListPanel.getWidth(), 278));
            }else{
                owner.fileListPanel.setPreferredSize(new Dimension(owner.fileListPanel.getWidth(),
                        FUpFrame3.VER_HEIGHT));
            }
            owner.fileListPanel.repaint();
            owner.fileListPanel.validate();
            owner.filescrolPane.repaint();
            owner.filescrolPane.validate();
        }
    }
}
