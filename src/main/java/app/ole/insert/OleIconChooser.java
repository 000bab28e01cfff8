/*
 * Shows the icons of the source's icon file in a wrapping list and, on OK, hands the selected icon
 * back to the source. The icon file path is read from the source once, when the dialog is built,
 * and that same path is written back on OK, so a list index is an icon index within that file.
 * Marking the source modified keeps updateDefaultIcon from replacing the choice when the source
 * changes later. The icon panel then rebuilds its preview from the source.
 */
package app.ole.insert;

import emo.commonkit.image.ImageUtils;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Lets the user pick the icon an OLE object shows as, among the icons of the source's icon file.
 * OK hands the file and index to the source, marked as chosen, and shows the new icon in the
 * icon panel.
 */
public class OleIconChooser extends EDialog implements ActionListener {
    /**
     * Shared by every chooser: init takes the value from the last showing and returns the one to
     * pass next time.
     */
    private static int layoutId;
    private final OleIconPanel iconPanel;
    private final OleSourcePanel source;
    private final String iconPath;
    private final EList iconList;

    public OleIconChooser(AppContext2 context, OleInsertDialog owner, OleIconPanel iconPanel, boolean modal,
            OleSourcePanel source) {
        super(owner, modal);
        this.iconPanel = iconPanel;
        this.source = source;
        this.iconPath = source.getIconPath();
        setTitle("\u66f4\u6539\u56fe\u6807");
        int width = DialogSizes.panelWidth + 2 * LayoutMetrics.margin;
        int listHeight = DialogSizes.LIST_HEIGHT;
        new ELabel("\u56fe\u6807(I):", 'I').added(panel, 0, 0);
        iconList = new EList(loadIcons(), width, listHeight, true);
        iconList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // With HORIZONTAL_WRAP, -1 lets the list put as many icons in a row as its width holds.
        iconList.setVisibleRowCount(-1);
        iconList.added(panel, 0, LayoutMetrics.labelHeight);
        int index = source.getIconIndex();
        // The source's index is selected only when it falls inside the loaded list; e.g. index 5
        // with 3 icons leaves nothing selected, so OK then only closes.
        if (index >= 0 && index < iconList.getModel().getSize()) {
            iconList.setSelectedIndex(index);
        }
        int buttonY = LayoutMetrics.labelHeight + listHeight + LayoutMetrics.gap;
        ok = new EButton("\u786e\u5b9a", panel, width - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.gap, buttonY, this);
        cancel = new EButton("\u53d6\u6d88", panel, width - LayoutMetrics.BUTTON_WIDTH, buttonY, this);
        int height = buttonY + LayoutMetrics.BUTTON_HEIGHT;
        ok.addActionListener(this);
        cancel.addActionListener(this);
        layoutId = init(layoutId, width, height);
        show();
    }

    /**
     * Draws each icon of the icon file into a temporary picture and loads it; an icon that can't
     * be drawn stays blank, so list indexes stay icon indexes.
     */
    private DefaultListModel<ImageIcon> loadIcons() {
        DefaultListModel<ImageIcon> icons = new DefaultListModel<ImageIcon>();
        // Without an icon file the count is 0 and the list stays empty.
        int count = iconPath != null ? ENativeMethods.getFileIconNum(iconPath) : 0;
        int size = UIConstants.DPIAdjust(32);
        for (int i = 0; i < count; i++) {
            String emf = OleInsertDialog.newEmfPath();
            BufferedImage image = null;
            if (emf != null && ENativeMethods.getFileIconByIndex(emf, iconPath, i, "")) {
                image = ImageUtils.loadImage(emf, false, size, size, -1, false, null);
                // Each icon gets its own temporary picture, deleted as soon as it is loaded.
                new File(emf).delete();
            }
            icons.addElement(new ImageIcon(image != null ? image : new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)));
        }
        return icons;
    }

    public void actionPerformed(ActionEvent event) {
        // Cancel, or OK with nothing selected, leaves the source as it was and only closes.
        if (event.getSource() == ok && iconList.getSelectedIndex() >= 0) {
            source.setIconPath(iconPath);
            source.setIconIndex(iconList.getSelectedIndex());
            source.setModified(true);
            iconPanel.setPreviewIcon(iconPanel.buildIcon());
        }
        close();
    }
}
