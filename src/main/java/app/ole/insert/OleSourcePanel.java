package app.ole.insert;

import emo.ebeans.EPanel;
import emo.enative.ENativeMethods;
import emo.file.ole.OleInsertHelper;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A tab of the OLE insert dialog: it names the object to insert (a class id or a file) and holds
 * how the object shows, either as its content or as an icon taken from an icon file. Until the
 * user picks an icon, the icon file and index are the source's default ones.
 */
public abstract class OleSourcePanel extends EPanel {
    final OleInsertDialog owner;
    private boolean showAsIcon;
    private boolean modified;
    private String iconPath;
    private int iconIndex;

    OleSourcePanel(OleInsertDialog owner, int width, int height, Component titleComponent) {
        super(null, width, height, titleComponent);
        this.owner = owner;
    }

    /** 1 for a new object of a class id, 2 for an object made from a file (the OleObject types). */
    public abstract int getSourceKind();

    /** The class id or the file path the object is made from; the default icon is looked up for it. */
    public abstract String getSourceName();

    /** The caption written under the icon, up to its last backslash. */
    public abstract String getFilePath();

    /** The text that tells what the insertion does. */
    public abstract String getDescription();

    /** The picture beside the description. */
    public abstract Icon getPreviewIcon();

    /** Whether the object comes from a file, so the tab has a browse button. */
    public abstract boolean isFileBased();

    /** Clears the input that was refused, for the user to enter it again. */
    public abstract void resetInput();

    public boolean isShowAsIcon() {
        return showAsIcon;
    }

    public void setShowAsIcon(boolean showAsIcon) {
        this.showAsIcon = showAsIcon;
    }

    /** Marks the icon as chosen by the user, so a new source keeps it. */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    /**
     * Takes the default icon of the current source, unless the user chose one. The default icons
     * are looked up in the system folder, so without one the icon stays as it is.
     */
    void updateDefaultIcon() {
        String source = getSourceName();
        if (modified || source == null || source.length() == 0 || ENativeMethods.getWinOsSystemPath() == null) {
            return;
        }
        int kind = getSourceKind();
        iconPath = OleInsertHelper.getIconPath(source, kind);
        iconIndex = OleInsertHelper.getIconIndex(source, kind);
    }
}
