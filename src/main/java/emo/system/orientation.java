package emo.system;

import emo.doors.Document2;
import emo.ebeans.EMenuItem;

import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * A button of the document bar: it shows the name of one open document, is selected while that
 * document has the focus, and brings the document's window to the front when it is clicked or
 * when its item in the bar's overflow menu is chosen.
 */
class orientation extends EMenuItem implements ActionListener {

    /** The document the button stands for. */
    Document2 document;

    private final AppContext2 owner;

    orientation(AppContext2 owner) {
        this.owner = owner;
        addActionListener(this);
    }

    /** The name of the document, so the button always shows its current name. */
    @Override
    public String getText() {
        Document2 doc = document;
        return doc != null ? doc.getDisplayName() : super.getText();
    }

    /** Lays the button out and paints it again after the document was renamed or changed. */
    void refresh() {
        revalidate();
        repaint();
    }

    /** The width the button needs to show the whole name, with its icon and insets. */
    int measureWidth() {
        String text = getText();
        FontMetrics fm = getFontMetrics(getFont());
        Insets insets = getInsets();
        int width = insets.left + insets.right + (text != null ? fm.stringWidth(text) : 0);
        Icon icon = getIcon();
        if (icon != null) {
            width += icon.getIconWidth() + getIconTextGap();
        }
        return width;
    }

    /** Brings the first window of the document to the front. */
    @Override
    public void actionPerformed(ActionEvent e) {
        ActionInfo[] windows = owner.getWindowManager().windows;
        for (int i = 0; i < windows.length; i++) {
            if (windows[i].document == document) {
                windows[i].actionPerformed(null);
                return;
            }
        }
    }
}
