/*
 * List model over FindReplacePanel's static cachedItems. The size is read live, and each element
 * is taken from a freshly sorted copy of all the items.
 */
package app.search;

import game.commonkit.CompareContext;

import javax.swing.AbstractListModel;

class StringListModel extends AbstractListModel {
    private static final long serialVersionUID = 1L;

    StringListModel() {
    }

    public int getSize() {
        return FindReplacePanel.cachedItems.size();
    }

    public Object getElementAt(int index) {
        // Every call copies and sorts the whole list, so the index refers to sorted order. An
        // index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
        String[] sortedItems = new String[FindReplacePanel.cachedItems.size()];

        for (int i = 0; FindReplacePanel.cachedItems.size() > i; ++i) {
            sortedItems[i] = ((String) FindReplacePanel.cachedItems.get(i)).toString();
        }

        CompareContext.sort(sortedItems);
        return sortedItems[index];
    }
}
