/*
 * Backs up open documents on a Swing Timer and records each source-to-backup pair in restore.ini
 * in AppState.realTimeDir. Each tick stops the timer and checks a set of busy conditions. If any
 * holds, it retries after 500 ms. Otherwise it raises the global AppContext2.suspended flag, saves
 * each eligible visible binder, then re-arms with the configured interval. scheduleBackup instead
 * starts a BackupTask thread that copies the document's file on disk; that task reads host and
 * calls saveRestoreEntry, so both paths share the same restore.ini. The timer has no listener, so
 * all work happens in the overridden fireActionPerformed.
 */
package emo.doors;

import app.dalsavia.AppState;
import app.savedialog.FileSaveDialog;
import app.media.MediaInserter;
import media.open.MediaOpener;
import emo.chart.control.ChartAccess;
import game.commonkit.DocumentFileKit;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.file.print.PrintState;
import emo.interfaces.graphics.ShapeView;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ComponentHelper;
import emo.system.ErrorLog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Timer;

/**
 * 定时将打开的文档保存到实时备份目录，并在 restore.ini 中记录对应关系。
 */

public class AutoSaveTimer extends Timer {
    /**
     * Name of the index file inside the realtime directory; BackupTask also looks up existing
     * backups in it.
     */
    static final String RESTORE_FILE = "restore.ini";

    /**
     * Package-visible so BackupTask can reach the visible binders through it.
     */
    ConfigStore host;

    /**
     * Taken from the constructor's stop argument; while false, every tick returns without doing
     * anything.
     */
    private boolean active;

    public AutoSaveTimer(ConfigStore dc, int delay, boolean stop) {
        // No ActionListener is registered; the work is done by overriding fireActionPerformed
        // instead.
        super(delay, null);
        this.host = dc;
        this.active = stop;
    }

    @Override
    protected void fireActionPerformed(ActionEvent e) {
        // The flag is held for the length of a save pass, so a tick arriving meanwhile does
        // nothing; scheduleBackup checks the same flag.
        if (AppContext2.suspended) {
            return;
        }
        if (active) {
            stop(); // 等保存完成后，再计时
            ShapeView sv = null;
            AppContext2 ac = host.getContext();

            if (ac.getActiveHost() != null) {
                sv = ac.getActiveHost().getView();
            }
            // The pass is deferred when any of these holds: an open dialog, event state 34, a
            // media dialog or preview, a modal window, edit mode 1, flag bit 1, a non-empty main
            // control, printing, an active chart or shortcut dialog bit 0x20.
            boolean stop = ComponentHelper.isInDialog()
                    || (ac.getActiveDialog() != null && ac.getActiveDialog()
                    .isShowing());
            stop = stop || ac.getEventState().checkState(34) != 0;
            stop = stop || MediaOpener.isDialogShowing();
            stop = stop || MediaInserter.isPreviewing();
            stop = stop || ac.getWindowManager().modalState != 0;
            stop = stop || (sv != null && sv.getEditMode() == 1);
            stop = stop || (ac.getFlags() & 1) != 0;
            // Applies to a view of app type 2, or of type 0 while the context's type is 2, whose
            // main control holds at least one item.
            stop = stop
                    || (sv != null
                    && (sv.getAppType() == 0 && ac.getAppType() == 2 || sv
                    .getAppType() == 2) && sv
                    .getMediator().getMainControl().getItemCount() > 0);
            stop = stop || PrintState.printing
                    || ChartAccess.isChartActive()
                    || (EShortcut.dialogState & 0x20) != 0;

            if (stop) {
                // The short delay applies only to the next start; after a completed pass the
                // finally block sets the full interval again.
                setInitialDelay(500); //等待窗口的关闭
                start();
                return;
            }

            Vector dl = host.getVisibleBinders();
            EMenuSelectionManager.clearPath();
            // Suspending here makes later ticks and scheduleBackup return at once until the
            // finally block clears the flag.
            AppContext2.setSuspended(true);
            AppState state = null;

            try {
                for (int i = dl.size() - 1; i >= 0; i--) {
                    Binder dc = (Binder) dl.get(i);
                    // On OS 1 only, a binder is skipped when its path equals the default template
                    // for the context's document type, built from AppPaths.getPath(7) plus a
                    // suffix; types other than 0 to 2 use the Normal.eit suffix.
                    if (UIConstants.OS == 1) {
                        String path = AppPaths
                                .getPath(7);
                        if (path != null) {
                            String dest = null;
                            switch (ac.getDocType()) {
                                case 0: {
                                    dest = path
                                            + "/Templates/DefaultTemplate/..xls";
                                    break;
                                }
                                case 1: {
                                    dest = path
                                            + "/Templates/DefaultTemplate/..doc";
                                    break;
                                }
                                case 2: {
                                    dest = path
                                            + "/Templates/DefaultTemplate/..ppt";
                                    break;
                                }
                                default: {
                                    dest = path
                                            + "/Templates/DefaultTemplate/Normal.eit";
                                    break;
                                }
                            }

                            // 默认模板文件不做备份
                            if (dc != null && dc.getFilePath() != null
                                    && dc.getFilePath().equals(dest)) {
                                continue;
                            }
                        }
                    }
                    state = dc.getAppState();
                    dc.setProgress(600001,
                            9, 5);
                    // A binder is saved only when its state has flag1 clear, is a local file and
                    // has auto-save disabled, and its pending flags for 1 are non-zero.
                    if ((state != null && (state.isFlag1Set() || !state
                            .isLocalFile() || state.isAutoSaveEnabled()))
                            || (dc != null && dc.getPendingFlags(1) == 0)) {
                        continue;
                    }

                    state.rebuildTemp(null);
                    // flag2 stays raised for the save and the event 23 fired after it; the finally
                    // block lowers it again for the last state in case an exception skipped this
                    // reset.
                    state.setFlag2(true);
                    saveDocument(dc);
                    dc.fireEvent(23, null);
                    state.setFlag2(false);
                    dc.setState(4);

                }
            } catch (Throwable t) {
                // Any throwable ends the pass for the remaining binders; it is logged, and the
                // finally block still re-arms the timer.
                ErrorLog.log(t);
            } finally {
                if (state != null) {
                    state.setFlag2(false);
                }
                // The interval is in minutes, e.g. 10 gives an initial delay of 10 * 60 * 1000 =
                // 600000 ms.
                setInitialDelay(host.getContext().getOptions()
                        .getSaveInterval(host) * 60 * 1000);
                start();
                AppContext2.setSuspended(false);
            }
        }
    }

    private void saveDocument(Binder dc) throws IOException {
        AppState state = dc.getAppState();
        File of = null;
        // With no visible aux window nothing is written, and no restore entry is recorded for this
        // binder.
        if (dc.getApp().auxWindow == null
                || !dc.getApp().auxWindow.isVisible()) {
            return;
        }

        of = state.getAutoSaveFile();
        // Binders that are not externally storable are written straight to the auto-save file; the
        // rest are exported to a temporary file in the realtime directory and then copied onto the
        // auto-save file.
        if (!AppState.isExternalStorable(dc)) {
            state.saveFileAtomically(of, dc, false, 1);
        } else {
            // 其它格式文档放在 realtime 中
            AppContext2 ac = host.getContext();
            int defaultFormat = ac.getActiveKind();
            // The format defaults to the active kind and is replaced by a value from the int array
            // in the first row's first cell; a null array gives -1, which leads to the direct save
            // below.
            Object rows[][] = dc.getRows();
            if (rows != null && rows.length > 0) {
                int[] info = (int[]) rows[0][0];
                defaultFormat = (info != null && info.length >= 1) ? info[1]
                        : -1;
            }
            // Only a format that indexes OLDOFFICE_EXTENSION is exported; any other value falls
            // back to the direct save.
            if (defaultFormat >= 0
                    && defaultFormat < FileSaveDialog.OLDOFFICE_EXTENSION.length) {
                String fn1 = dc.getTitle();
                String fn2;
                // Without errors the temporary name is the base name plus the format's extension,
                // e.g. base "report" with an entry of "doc" gives realTimeDir/report.doc.
                if (state.isNoErrors()) {
                    fn2 = AppState.realTimeDir + File.separator
                            + dc.getBaseName()
                            + "."
                            + FileSaveDialog.OLDOFFICE_EXTENSION[defaultFormat];
                } else {
                    // Otherwise the title is reused as the file name, but only when active2 is set
                    // or the title ends in one of the listed extensions; a null title without
                    // active2 ends the save with no restore entry.
                    if (!state.active2 && (fn1 == null
                            || !fn1.endsWith(".xls")
                            && !fn1.endsWith(".doc") && !fn1.endsWith(".ppt")
                            && !fn1.endsWith(".pps") && !fn1.endsWith(".xlsx")
                            && !fn1.endsWith(".docx") && !fn1.endsWith(".pptx")
                            && !fn1.endsWith(".ppsx")
                            && !fn1.endsWith(".uof") && !fn1.endsWith(".uop")
                            && !fn1.endsWith(".uos") && !fn1.endsWith(".uot")
                            && !fn1.endsWith(".eip") && !fn1.endsWith(".eis")
                            && !fn1.endsWith(".eid")
                            && !fn1.endsWith(".jdw") && !fn1.endsWith(".jdx")
                            && !fn1.endsWith(".jdp") && !fn1.endsWith(".jdb"))) {
                        return;
                    }
                    fn2 = AppState.realTimeDir + File.separator
                            + dc.getTitle();
                }
                dc.setSaving(true);
                // The byte total is captured before the export and put back afterwards, so the
                // export leaves it unchanged.
                long totalBytes = dc.getAppState().getTotalBytes();
                boolean succed = ac.exporter.exportDocument(dc, fn2, "",
                        defaultFormat);
                dc.getAppState().setTotalBytes(totalBytes);
                dc.setSaving(false);
                File returnfile = new File(fn2);
                // The temporary file is deleted only after a successful export and copy; otherwise
                // it stays in the realtime directory.
                if (new File(fn2).exists() && succed
                        && AppState.copyFile(returnfile, of, 0, -1L)) {
                    returnfile.delete();
                }
            } else {
                state.saveFileAtomically(of, dc, false, 1);
            }
        }

        // of 记录已经备份的文件
        saveRestoreEntry(dc.getFilePath(), of.getAbsolutePath());

    }

    /**
     * 在 restore.ini 中记录源文件与备份文件的对应关系
     *
     * @param ofp  源文件
     * @param bkfp 临时备份文件
     */
    final void saveRestoreEntry(String ofp, String bkfp) {
        // On OS 1, sources ending with the default template suffix are not recorded; unlike the
        // check in fireActionPerformed, this matches by suffix, not by full path.
        if (UIConstants.OS == 1) {
            String dest = null;
            switch (host.getContext().getDocType()) {
                case 0: {
                    dest = "/Templates/DefaultTemplate/..xls";
                    break;
                }
                case 1: {
                    dest = "/Templates/DefaultTemplate/..doc";
                    break;
                }
                case 2: {
                    dest = "/Templates/DefaultTemplate/..ppt";
                    break;
                }
                default: {
                    dest = "/Templates/DefaultTemplate/Normal.eit";
                    break;
                }
            }

            if (ofp != null && ofp.endsWith(dest)) {
                return;
            }
        }

        String sof = AppState.realTimeDir + File.separator + RESTORE_FILE;
        File of = new File(sof);
        // The whole table is read, one key set and written back, so a source path that is already
        // listed has its backup path replaced and keeps a single entry.
        Hashtable map = DocumentFileKit.readIniTable(of);
        map.put(ofp, bkfp);
        // 更新记录文件
        DocumentFileKit.writeIniTable(of, map);
    }

    /**
     * True when the view is editing or any data entry is visible; a null binder or a null data
     * list gives false.
     */
    private boolean hasPendingChanges(Binder dc) {
        if (dc == null) {
            return false;
        }

        CellEditor2 ce = (CellEditor2) dc.getView();
        if (ce != null && ce.isEditing()) {
            return true;
        }

        Vector dl = dc.getDataList();
        if (dl != null) {
            DoorData ad = null;
            int size = dl.size();
            for (int i = 0; i < size; i++) {
                ad = (DoorData) dl.elementAt(i);
                if (ad != null && ad.isVisible()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Does nothing while a pass is suspended or backups are disabled in the options; otherwise
     * each call starts a new thread.
     */
    public void scheduleBackup(Binder dc, boolean saveNow) {
        if (AppContext2.suspended) {
            return;
        }

        if (host.getContext().getOptions().isDisabled()) {
            return;
        }
        new Thread(new BackupTask(this, saveNow, dc)).start();
    }


}
