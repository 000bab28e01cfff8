/*
 * Builds the part of the OLE insert dialog that shows an object's description and, when "show as
 * icon" is ticked, a preview icon with a change-icon button. The constructor and setSource bind it
 * to a source panel, which is also the panel it lays its widgets on; buildUi and relayout place
 * the widgets, and updateIconPanel adds or removes the icon area. List selection, checkbox toggles
 * and button clicks all end in refreshFields, which pulls text and icons back from the source.
 * buildIcon has native code write an EMF file and loads it as the preview image.
 */
package app.ole.insert;

import app.filedialog.OpenFileDialog;
import app.shape.menu.FileDialogs;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.ole.OleInsertHelper;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OleIconPanel implements ActionListener, ItemListener, ListSelectionListener {
    private ELabel descLabel;
    private ELabel previewLabel;
    private ETextArea descArea;
    private EPanel descPanel;
    /**
     * Dialog that the widgets and child dialogs are attached to.
     */
    private OleInsertDialog owner;
    private EPanel changePanel;
    private EButton changeIconButton;
    private ECheckBox showAsIconBox;
    /**
     * Same object as source, viewed as a plain panel for layout and as specific subtypes where
     * needed.
     */
    private EPanel panel;
    /**
     * Mirrors the checkbox and is copied into the source when it changes.
     */
    private boolean showAsIcon;
    private String description;
    private OleSourcePanel source;
    /**
     * True while a browse dialog is open, so a second browse click does nothing until it closes.
     */
    private boolean busy;
    private AppContext2 context;

    /**
     * The panel must be an OleSourcePanel, and buildUi also casts it to OleNewPanel, so the first
     * panel must be both or a ClassCastException is thrown.
     */
    public OleIconPanel(final AppContext2 context, final OleInsertDialog owner, final EPanel panel) {
        this.context = context;
        this.owner = owner;
        this.panel = panel;
        this.showAsIcon = (this.source = (OleSourcePanel)panel).isShowAsIcon();
        this.description = this.source.getDescription();
        this.buildUi();
    }

    /**
     * The checkbox sits to the right of a panel width; the description panel puts the source's
     * preview icon in the left quarter and the description text in the remaining three quarters.
     */
    private void buildUi() {
        (this.showAsIconBox = new ECheckBox(new String("\u663e\u793a\u4e3a\u56fe\u6807(A)"), false, 'A', this.owner)).added(this.panel, DialogSizes.panelWidth + LayoutMetrics.gap + LayoutMetrics.smallGap, DialogSizes.sectionY + LayoutMetrics.rowGap + LayoutMetrics.margin - LayoutMetrics.checkboxOffset);
        this.descPanel = new EPanel(new String("\u8bf4\u660e"), DialogSizes.panelWidth + LayoutMetrics.margin, DialogSizes.panelHeight, null);
        (this.descLabel = new ELabel(this.source.getPreviewIcon())).setPreferredSize(new Dimension(DialogSizes.panelWidth / 4 - LayoutMetrics.gap + LayoutMetrics.smallGap, DialogSizes.panelHeight - LayoutMetrics.smallGap - LayoutMetrics.margin));
        this.descLabel.added(this.descPanel, 0, LayoutMetrics.margin);
        this.descArea = new ETextArea(this.description, this.descPanel, DialogSizes.panelWidth / 4 + LayoutMetrics.gap, LayoutMetrics.smallGap + LayoutMetrics.margin, DialogSizes.panelWidth * 3 / 4 - LayoutMetrics.gap * 2, DialogSizes.panelHeight);
        this.descPanel.added(this.panel, LayoutMetrics.margin, DialogSizes.sectionY + LayoutMetrics.rowGap + LayoutMetrics.margin + LayoutMetrics.smallGap);
        ((OleNewPanel)this.panel).getList().addListSelectionListener(this);
        this.showAsIconBox.addItemListener(this);
    }

    /**
     * Puts the existing widgets back onto the current panel after setSource switches it, then
     * redoes the icon area.
     */
    private void relayout() {
        this.showAsIconBox.added(this.panel, DialogSizes.panelWidth + LayoutMetrics.gap + LayoutMetrics.smallGap, DialogSizes.sectionY + LayoutMetrics.rowGap + LayoutMetrics.margin - LayoutMetrics.checkboxOffset);
        this.descPanel.added(this.panel, LayoutMetrics.margin, DialogSizes.sectionY + LayoutMetrics.rowGap + LayoutMetrics.margin + LayoutMetrics.smallGap);
        this.updateIconPanel();
    }

    /**
     * The icon area's panel, label and button are each built once on the first tick and reused;
     * unticking only removes the panel from the layout.
     */
    private void updateIconPanel() {
        if (this.showAsIcon) {
            int minIconWidth = DialogSizes.minIconWidth;
            if (this.changePanel == null) {
                final int stringWidth = OleInsertDialog.fontMetrics.stringWidth(new String("\u66f4\u6539\u56fe\u6807(I)..."));
                // The area is as wide as the button text plus a gap when that text is wider than
                // the minimum icon width, otherwise the minimum width.
                if (stringWidth > minIconWidth) {
                    minIconWidth = stringWidth + LayoutMetrics.gap;
                }
                this.changePanel = new EPanel(null, minIconWidth, DialogSizes.panelHeight + LayoutMetrics.margin);
            }
            if (this.previewLabel == null) {
                (this.previewLabel = new ELabel()).setVerticalAlignment(0);
                this.previewLabel.setHorizontalAlignment(0);
                this.previewLabel.setPreferredSize(new Dimension(minIconWidth, DialogSizes.minIconWidth));
                this.previewLabel.added(this.changePanel, 0, -LayoutMetrics.smallGap);
            }
            if (this.changeIconButton == null) {
                this.changeIconButton = new EButton(new String("\u66f4\u6539\u56fe\u6807(I)..."), 'I');
                this.changeIconButton.added(this.changePanel, 0, this.changePanel.getPreferredSize().height - LayoutMetrics.buttonOffset, minIconWidth - LayoutMetrics.buttonInset, this.owner);
                this.changeIconButton.addActionListener(this);
            }
            this.changePanel.added(this.panel, DialogSizes.panelWidth + LayoutMetrics.gap + LayoutMetrics.smallGap, LayoutMetrics.rowGap + DialogSizes.sectionY + LayoutMetrics.margin);
        }
        else if (this.changePanel != null) {
            this.panel.remove(this.changePanel);
        }
        this.refreshFields();
        this.panel.repaint();
    }

    /**
     * For file-based sources the panel's browse button is routed to actionPerformed, which then
     * runs the browse branch.
     */
    public void setSource(final EPanel panel) {
        this.panel = panel;
        this.showAsIcon = (this.source = (OleSourcePanel)panel).isShowAsIcon();
        if (this.source.isFileBased()) {
            final OleFilePanel oleFilePanel = (OleFilePanel)this.panel;
            oleFilePanel.prepare();
            oleFilePanel.getBrowseButton().addActionListener(this);
        }
        // Swing fires an item event if this changes the checkbox state, so itemStateChanged may
        // copy the value into the source before relayout.
        this.showAsIconBox.setSelected(this.showAsIcon);
        this.relayout();
    }

    /**
     * Reads from the panel, which is the same object as source once setSource or the constructor
     * has run; the preview is rebuilt only while the icon area is shown.
     */
    private void refreshFields() {
        final OleSourcePanel oleSourcePanel = (OleSourcePanel)this.panel;
        this.descArea.setText(oleSourcePanel.getDescription());
        this.descLabel.setIcon(oleSourcePanel.getPreviewIcon());
        if (this.previewLabel != null && this.showAsIcon) {
            this.previewLabel.setIcon(this.buildIcon());
        }
    }

    /**
     * Returns null when no EMF path is available, the native call fails, or the image can't be
     * loaded.
     */
    public ImageIcon buildIcon() {
        final String newEmfPath = OleInsertDialog.newEmfPath();
        String s = this.source.getIconPath();
        // A null or empty icon path falls back to the helper's path for the source name.
        if (s == null || (s != null && s.length() <= 0)) {
            s = OleInsertHelper.getIconPath(this.source.getSourceName(), 2);
        }
        final String filePath = this.source.getFilePath();
        // Keeps the text after the last backslash, for example "b.doc" from "C:\a\b.doc"; with no
        // backslash lastIndexOf gives -1, so the whole path is kept.
        final String substring = filePath.substring(filePath.lastIndexOf("\\") + 1);
        final int iconIndex = this.source.getIconIndex();
        boolean b = false;
        if (newEmfPath != null) {
            // A file with no icons gets an empty EMF labelled with the file name; otherwise the
            // icon at the source's index is written into the EMF.
            if (ENativeMethods.getFileIconNum(s) <= 0) {
                b = ENativeMethods.createNullEmf(newEmfPath, substring);
            }
            else {
                b = ENativeMethods.getFileIconByIndex(newEmfPath, s, iconIndex, substring);
            }
        }
        if (b) {
            // Icon height follows the screen's DPI zoom.
            int n = 48;
            // Zoom below 1.5 keeps 48, 1.5 up to 2.5 inclusive gives 96, above 2.5 gives 144.
            if (UIConstants.DPIZoom >= 1.5 && UIConstants.DPIZoom <= 2.5) {
                n = 96;
            }
            else if (UIConstants.DPIZoom > 2.5) {
                n = 144;
            }
            // At a zoom of 2.0, n is 96 and the value passed before it is 2 * 96 - 10 = 182.
            final BufferedImage loadImage = ImageUtils.loadImage(newEmfPath, false, 2 * n - 10, n, -1, false, null);
            if (loadImage != null) {
                return new ImageIcon(loadImage);
            }
        }
        return null;
    }

    /**
     * Selecting another object type resets the source's default icon before the fields are
     * refreshed.
     */
    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        ((OleNewPanel)this.source).updateDefaultIcon();
        this.refreshFields();
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.changeIconButton) {
            this.refreshFields();
            // This panel is passed to the chooser, which can push its choice back through
            // setPreviewIcon.
            new OleIconChooser(this.context, this.owner, this, true, this.source);
        }
        else if (!this.busy) {
            // OS code 1 uses the shared file chooser and takes only its first file; any other
            // value uses OpenFileDialog.
            if (UIConstants.OS == 1) {
                this.busy = true;
                final File[] chooseFiles = FileDialogs.chooseFiles(this.owner, this.context, true, false, "\u6d4f\u89c8", null);
                if (chooseFiles != null && chooseFiles.length > 0) {
                    final File file = chooseFiles[0];
                    if (file != null) {
                        ((OleFilePanel)this.panel).setPath(file.getPath());
                    }
                }
                this.refreshFields();
                this.busy = false;
            }
            else {
                this.busy = true;
                OpenFileDialog.setSingleSelect(false);
                final OpenFileDialog openFileDialog = new OpenFileDialog(this.context, this.owner, 8);
                String initialPath = this.source.getSourceName();
                File file2;
                // An existing file path opens the dialog at its parent, so "D:\docs\a.xls" opens
                // "D:\docs"; an existing directory opens as is, and a missing path leaves the
                // dialog's default location.
                if (initialPath != null && (file2 = new File(initialPath)) != null && file2.exists()) {
                    if (!file2.isDirectory()) {
                        initialPath = file2.getParent();
                    }
                    openFileDialog.openPath(initialPath);
                }
                openFileDialog.setDialogTitle("\u6d4f\u89c8");
                openFileDialog.setOkTextAndMnemonic("\u63d2\u5165(S)", 'S');
                openFileDialog.setImportOptionsVisible(false);
                openFileDialog.show();
                final File file3 = openFileDialog.chooseFile();
                if (file3 != null) {
                    ((OleFilePanel)this.panel).setPath(file3.getPath());
                }
                // Resources are released after the chosen file is read, then the fields are
                // refreshed and browsing is allowed again.
                openFileDialog.releaseResources();
                this.refreshFields();
                this.busy = false;
            }
        }
    }

    public void itemStateChanged(final ItemEvent itemEvent) {
        // The event's checkbox, not the showAsIconBox field, supplies the new state.
        this.showAsIcon = ((ECheckBox)itemEvent.getSource()).isSelected();
        // Writes the current icon path and index back into the source unchanged in value, around
        // storing the new flag and clearing the modified mark.
        this.source.setIconPath(this.source.getIconPath());
        this.source.setShowAsIcon(this.showAsIcon);
        this.source.setModified(false);
        this.source.setIconIndex(this.source.getIconIndex());
        this.updateIconPanel();
        if (this.panel instanceof OleFilePanel) {
            ((OleFilePanel)this.panel).refresh();
        }
    }

    /**
     * The preview label exists only after the icon area has been shown once; before that this call
     * throws a NullPointerException.
     */
    public void setPreviewIcon(final ImageIcon icon) {
        this.previewLabel.setIcon(icon);
    }

    /**
     * After this, methods that read source fail, so it belongs at the end of the dialog's use.
     */
    public void clear() {
        this.description = null;
        this.source = null;
    }
}
