package app.ole.insert;

import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * The "from file" tab of the OLE insert dialog: the path of the file the object is made from,
 * typed or chosen with the browse button.
 */
public class OleFilePanel extends OleSourcePanel {
    private final ETextField pathField;
    private final EButton browseButton;
    /** The path last chosen with the browse button. */
    private String selectedPath;

    public OleFilePanel(OleInsertDialog owner, int width, int height, Component titleComponent) {
        super(owner, width, height, titleComponent);
        new ELabel("\u6587\u4ef6\u540d(N):", 'N').added(this, LayoutMetrics.margin, LayoutMetrics.margin);
        int y = LayoutMetrics.margin + LayoutMetrics.labelHeight;
        pathField = new ETextField("", DialogSizes.panelWidth);
        pathField.added(this, LayoutMetrics.margin, y);
        browseButton = new EButton("\u6d4f\u89c8(B)...", 'B');
        browseButton.added(this, LayoutMetrics.margin + DialogSizes.panelWidth - LayoutMetrics.buttonWidth,
                y + LayoutMetrics.fieldHeight + LayoutMetrics.rowGap, LayoutMetrics.buttonWidth, owner);
    }

    public EButton getBrowseButton() {
        return browseButton;
    }

    /**
     * Drops the listeners an earlier showing of the tab put on the browse button, so one press
     * opens one file dialog.
     */
    public void prepare() {
        for (ActionListener l : browseButton.getActionListeners()) {
            browseButton.removeActionListener(l);
        }
    }

    /**
     * Takes a path chosen with the browse button.
     */
    public void setPath(String path) {
        selectedPath = path;
        pathField.setText(path);
        updateDefaultIcon();
    }

    /** Whether the field still holds the path chosen with the browse button. */
    public boolean isUsingSelected() {
        return selectedPath != null && selectedPath.equals(pathField.getText().trim());
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    /**
     * Takes the default icon of the typed file and shows the tab again.
     */
    public void refresh() {
        updateDefaultIcon();
        revalidate();
        repaint();
    }

    /**
     * Clears the path when the dialog closes.
     */
    public void reset() {
        selectedPath = null;
        pathField.setText("");
    }

    @Override
    public int getSourceKind() {
        return 2;
    }

    @Override
    public String getSourceName() {
        String path = pathField.getText().trim();
        return path.length() > 0 ? path : null;
    }

    @Override
    public String getFilePath() {
        return pathField.getText().trim();
    }

    @Override
    public String getDescription() {
        if (isShowAsIcon()) {
            return "\u5c06\u6587\u4ef6\u5185\u5bb9\u63d2\u5165\u5230\u6587\u6863\u4e2d\uff0c\u5e76\u663e\u793a\u4e3a\u56fe\u6807\uff0c\u53cc\u51fb\u56fe\u6807\u53ef\u6253\u5f00\u5b83\u3002";
        }
        return "\u5c06\u6587\u4ef6\u5185\u5bb9\u63d2\u5165\u5230\u6587\u6863\u4e2d\uff0c\u53ef\u7528\u521b\u5efa\u5b83\u7684\u7a0b\u5e8f\u7f16\u8f91\u3002";
    }

    @Override
    public Icon getPreviewIcon() {
        String path = getSourceName();
        File file = path != null ? new File(path) : null;
        return FileSystemView.getFileSystemView().getSystemIcon(file != null && file.exists() ? file : new File("."));
    }

    @Override
    public boolean isFileBased() {
        return true;
    }

    @Override
    public void resetInput() {
        reset();
        pathField.requestFocus();
    }
}
