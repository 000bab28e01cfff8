package app.ole.insert;

import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.enative.ENativeMethods;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The "new" tab of the OLE insert dialog: the object types the system registers, by name; the
 * selected type's class id is the source of the new object.
 */
public class OleNewPanel extends OleSourcePanel {
    private final DefaultListModel<String> names = new DefaultListModel<String>();
    /** The class ids, at the index of their name in the list. */
    private String[] classIds = new String[0];
    private final EList list;

    public OleNewPanel(OleInsertDialog owner, int width, int height, Component titleComponent) {
        super(owner, width, height, titleComponent);
        new ELabel("\u5bf9\u8c61\u7c7b\u578b(T):", 'T').added(this, LayoutMetrics.margin, LayoutMetrics.margin);
        list = new EList(names, DialogSizes.panelWidth, DialogSizes.sectionY - LayoutMetrics.margin - LayoutMetrics.labelHeight, true);
        list.added(this, LayoutMetrics.margin, LayoutMetrics.margin + LayoutMetrics.labelHeight);
        loadTypes();
    }

    /**
     * Fills the list from the system's list, which holds a class id and then its name for each
     * type, and selects the first type.
     */
    private void loadTypes() {
        String[] pairs = ENativeMethods.getOleList();
        if (pairs == null) {
            return;
        }
        classIds = new String[pairs.length / 2];
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            classIds[i / 2] = pairs[i];
            names.addElement(pairs[i + 1]);
        }
        if (!names.isEmpty()) {
            list.setSelectedIndex(0);
            updateDefaultIcon();
        }
    }

    public EList getList() {
        return list;
    }

    /**
     * Empties the list when the dialog closes.
     */
    public void release() {
        names.clear();
        classIds = new String[0];
    }

    @Override
    public int getSourceKind() {
        return 1;
    }

    @Override
    public String getSourceName() {
        int index = list.getSelectedIndex();
        return index >= 0 && index < classIds.length ? classIds[index] : null;
    }

    @Override
    public String getFilePath() {
        Object name = list.getSelectedValue();
        return name != null ? name.toString() : "";
    }

    @Override
    public String getDescription() {
        String name = getFilePath();
        if (isShowAsIcon()) {
            return "\u5728\u6587\u6863\u4e2d\u63d2\u5165\u4e00\u4e2a\u65b0\u7684" + name + "\u5bf9\u8c61\uff0c\u5e76\u663e\u793a\u4e3a\u56fe\u6807\u3002";
        }
        return "\u5728\u6587\u6863\u4e2d\u63d2\u5165\u4e00\u4e2a\u65b0\u7684" + name + "\u5bf9\u8c61\u3002";
    }

    @Override
    public Icon getPreviewIcon() {
        return UIManager.getIcon(isShowAsIcon() ? "FileView.fileIcon" : "FileChooser.newFolderIcon");
    }

    @Override
    public boolean isFileBased() {
        return false;
    }

    @Override
    public void resetInput() {
        list.clearSelection();
        list.requestFocus();
    }
}
