/*
 * Runnable started by AutoSaveTimer.scheduleBackup that copies a document's file on disk into the
 * realtime directory and registers the copy in restore.ini through the owner. A run that is not
 * immediate first waits 20 seconds. It then continues only if the document is still among the
 * host's visible binders. It reuses the backup listed for the document's path in restore.ini, or
 * picks a fresh "$title.ets" name. The copy is kept and recorded only when the document's state
 * has auto-save disabled.
 */
package emo.doors;

import app.dalsavia.AppState;
import game.commonkit.DocumentFileKit;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;

import java.io.File;
import java.util.Vector;

class BackupTask implements Runnable {
    final AutoSaveTimer owner;
    private final boolean immediate;
    private final Binder document;

    BackupTask(AutoSaveTimer autoSaveTimer, boolean immediate, Binder document) {
        this.owner = autoSaveTimer;
        this.immediate = immediate;
        this.document = document;
    }

    public void run() {
        File realtimeFile = null;
        if (!this.immediate) {
            try {
                // An interrupt only shortens the wait; the task carries on afterwards.
                Thread.sleep(20000L);
            } catch (Exception e) {
            }
        }
        if (this.document == null) {
            return;
        }
        try {
            int nIndex = 0;
            if (!this.immediate) {
                if (this.owner.host == null) {
                    return;
                }
                Vector dl = this.owner.host.getVisibleBinders();
                if (dl == null) {
                    return;
                }
                for (int i = dl.size() - 1; i >= 0; i--) {
                    Binder dc = (Binder) dl.get(i);
                    // Binders are matched by id rather than by reference.
                    if ((dc != null) && (dc.getId() == this.document.getId())) {
                        nIndex = 1;
                        break;
                    }
                }
            }

            if ((this.document == null) || ((nIndex == 0) && (!this.immediate))) {
                return;
            }
            String strID = ".ets";
            realtimeFile = DocumentFileKit.lookupRestoreFile(new File(AppState.realTimeDir + File.separator + AutoSaveTimer.RESTORE_FILE), this.document.getFilePath());
            if (realtimeFile == null) {    // 生成实时备份
                String reName = "$" + this.document.getTitle();
                String name = AppState.realTimeDir + File.separator + reName;
                String icrement = strID;
                int i = 2;
                realtimeFile = new File(name + strID);
                // Taken names get a counter starting at 2, e.g. if $Book.ets and $Book(2).ets
                // exist, the loop settles on $Book(3).ets.
                while (realtimeFile.exists()) {
                    icrement = "(" + i++ + ")" + strID;
                    realtimeFile = new File(name + icrement);
                }
                if (UIConstants.OS == 1)
                {
                    // On OS 1 a native check must accept the name; a result of 0 ends the task
                    // before anything is copied.
                    int nret = ENativeMethods.allowName(AppState.realTimeDir, reName + icrement);// native
                    if (nret == 0) {
                        return;
                    }
                }
            }

            boolean copy = false;
            File file = new File(document.getFilePath());
            if (file != null && file.exists()) {
                // The default template is not copied. The native copy is tried first, then a stream
                // copy.
                if (!HistoryTimer.isDefaultTemplate(document)) {
                    copy = ENativeMethods.copyFile(document.getFilePath(), realtimeFile.getAbsolutePath());
                    if (!copy) {
                        copy = AppState.copyFile(file, realtimeFile, 0, -1L);
                    }
                }
            }
            if (copy) {
                AppState state = this.document.getAppState();
                // A copy made while the state is null or has auto-save enabled is deleted instead
                // of recorded.
                if (state == null || state.isAutoSaveEnabled()) {
                    if (realtimeFile != null
                            && realtimeFile.exists()) {
                        realtimeFile.delete();
                    }
                } else {
                    state.setOutputFile(realtimeFile); // 记录已经备份的实时文件
                    this.owner.saveRestoreEntry(document.getFilePath(), realtimeFile.getAbsolutePath()); // 记录需要恢复的文件
                }
            }
        } catch (Exception e) {
            // Any exception removes the realtime file if it exists, including one reused from
            // restore.ini.
            if (realtimeFile != null && realtimeFile.exists()) {
                realtimeFile.delete();
            }
        }
    }
}
