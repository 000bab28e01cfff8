/*
 * Mouse listener for a file row's close button. Entering and leaving swap the button's icon. A
 * click is acted on only after isDownFinish is set; it drops the row panel and its addFiles entry.
 * It then lowers the shared VER_HEIGHT by 55, resizes the list with a 278-pixel floor, and
 * refreshes the scroll pane.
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

class FUpFrame3Closure4 implements MouseListener {
    private final FUpFrame3 owner;

    FUpFrame3Closure4(FUpFrame3 owner) { this.owner = owner; }

    @Override
    public void mouseReleased(MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {
        JButton btn = (JButton) e.getSource();
        // Each exit and entry loads the icon again from the img folder beside this class. The cast
        // expects a JButton as the event source.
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
        // Until isDownFinish is true, a click changes nothing, so rows cannot vanish while
        // uploading.
        if (owner.isDownFinish) {
            JButton focusButton = (JButton) e.getSource();
            // The row panel is the button's parent; the button's name matches the row's path in
            // addFiles.
            JPanel removePanel = (JPanel) focusButton.getParent();
            owner.fileListPanel.remove(removePanel);
            owner.fileListPanel.repaint();
            owner.fileListPanel.validate();

            owner.filescrolPane.repaint();
            owner.filescrolPane.validate();
            owner.addFiles.remove(focusButton.getName());
            // Because VER_HEIGHT is static, this 55-pixel decrement affects every FUpFrame3.
            FUpFrame3.VER_HEIGHT -= 55;
            if (owner.fileListPanel.getComponentCount() == 0 || owner.addFiles.size() == 0) {
                owner.delete.setEnabled(false);
                owner.upload.setEnabled(false);
            }
            // Example: a VER_HEIGHT of 445 yields a preferred height of 445, and any value up to
            // 280, such as 115, yields 278.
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
