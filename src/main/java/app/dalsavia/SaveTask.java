/*
 * Runnable that passes the owner's app, the stored object, its type code and the target file to
 * DocumentConverter.saveToFile, with null as the last argument.
 */
package app.dalsavia;

import app.rentavia.DocumentConverter;

import java.io.File;

class SaveTask implements Runnable {
    final AppState owner;

    private final Object data;

    private final int type;

    private final File file;

    SaveTask(AppState owner, Object o, int i, File file) {
        this.owner = owner;
        this.data = o;
        this.type = i;
        this.file = file;
    }

    @Override
    public void run() {
        DocumentConverter.saveToFile(this.owner.app, this.data, this.type, this.file, null);
    }
}
