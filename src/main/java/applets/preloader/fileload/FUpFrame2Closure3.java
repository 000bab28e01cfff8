/*
 * Mouse listener for a file row's close button. Hovering swaps the button's icon. A click is
 * accepted only after an upload pass has finished; it removes the row from the list panel and the
 * row's path from addFiles. It then shrinks the list's preferred height by one 55-pixel row, with
 * a 278-pixel floor, and refreshes the scroll pane.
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

class FUpFrame2Closure3 implements MouseListener {
    private final FUpFrame2 owner;

    FUpFrame2Closure3(FUpFrame2 owner) { this.owner = owner; }

    @Override
    public void mouseReleased(MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {
        JButton btn = (JButton) e.getSource();
        // The icon is reloaded from the img folder beside this class on every exit and entry. The
        // cast assumes the listener is attached only to JButtons.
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
        // While isDownFinish is false, clicks do nothing, so rows cannot be removed in the middle
        // of an upload pass.
        if (owner.isDownFinish) {
            JButton focusButton = (JButton) e.getSource();
            // The button's parent is the whole row panel, and the button's name is the key removed
            // from addFiles.
            JPanel removePanel = (JPanel) focusButton.getParent();
            owner.fileListPanel.remove(removePanel);
            owner.fileListPanel.repaint();
            owner.fileListPanel.validate();

            owner.filescrolPane.repaint();
            owner.filescrolPane.validate();
            owner.addFiles.remove(focusButton.getName());
            // VER_HEIGHT is static, so this 55-pixel step per row is shared by every FUpFrame2.
            FUpFrame2.VER_HEIGHT -= 55;
            if (owner.fileListPanel.getComponentCount() == 0 || owner.addFiles.size() == 0) {
                owner.delete.setEnabled(false);
                owner.upload.setEnabled(false);
            }
            // Example: a VER_HEIGHT of 335 sets the preferred height to 335, while 280 or less,
            // such as 225, pins it at 278.
            if (FUpFrame2.VER_HEIGHT <= 280) {
                owner.fileListPanel.setPreferredSize(new Dimension(owner.fileListPanel.getWidth(), 278));
            }else{
                owner.fileListPanel.setPreferredSize(new Dimension(owner.fileListPanel.getWidth(),
                        FUpFrame2.VER_HEIGHT));
            }
            owner.fileListPanel.repaint();
            owner.fileListPanel.validate();
            owner.filescrolPane.repaint();
            owner.filescrolPane.validate();
        }
    }
}
