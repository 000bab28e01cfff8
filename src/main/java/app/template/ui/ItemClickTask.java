/*
 * Defers opening a file: when run, it asks the DocumentItem to open the FileItem captured at
 * construction.
 */
package app.template.ui;

class ItemClickTask implements Runnable {

    final DocumentItem view;

    private final FileItem document;

    ItemClickTask(DocumentItem documentItem, FileItem item) {
        this.view = documentItem;
        this.document = item;
    }

    @Override
    public void run() {
        view.openEntry(document);
    }

}
