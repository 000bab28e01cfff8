/*
 * A synchronized DefaultListModel of FileItem entries for the owning RecentPanel. Reads through
 * getElementAt never fail on an index past the end.
 */
package app.filebrowser;

import app.template.ui.FileItem;

import javax.swing.DefaultListModel;

public class FileListModel extends DefaultListModel {

    final RecentPanel owner;

    protected FileListModel(RecentPanel owner) {
        super();
        this.owner = owner;
    }

    public synchronized int getItemCount() {
        return super.getSize();
    }

    @Override
    public synchronized FileItem getElementAt(int i) {
        int max = this.getSize();
        if (max == 0)
            return null;

        // Indices at or past the last item are clamped to it. For example, with 3 items an index
        // of 7 returns item 2, and an empty model returns null.
        if (i >= max - 1) {
            i = max - 1;
        }

        return (FileItem) elementAt(i);
    }

    public synchronized void addItem(FileItem item) {
        super.addElement(item);
    }

    @Override
    public synchronized void removeAllElements() {
        super.removeAllElements();
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }
}
