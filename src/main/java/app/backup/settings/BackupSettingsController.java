/*
 * Connects the application options to a format-settings dialog: getStyle copies the options'
 * number format index and currency format into a new FormatSettings record, and setStyle copies a
 * record's weight and label back into the options. showSettingsDialog builds the dialog by
 * reflection from a class name and passes this object to it as its style store.
 */
package app.backup.settings;

import app.format2.FormatSettings;
import app.macro.support.tracking.DocumentTracker;
import game.commonkit.ReflectUtil;
import emo.ebeans.EDialog;
import emo.interfaces.spreadsheet.CellStyleStore;
import emo.system.AppContext2;

import java.awt.Dialog;

/**
 * 设置控制器，负责打开设置对话框并读写设置记录。
 */
public class BackupSettingsController implements CellStyleStore {

    private AppContext2 appContext;
    private FormatSettings settingsRecord;
    /**
     * sizeLimit and storagePath cache the last values moved in either direction: getStyle stores
     * them as the record's weight and label, and setStyle reads them back from a record.
     */
    private int sizeLimit;
    private String storagePath;

    public BackupSettingsController(AppContext2 context) {
        this.appContext = context;
    }

    @Override
    public void removeStyle(FormatSettings settings) {
        setStyle(null, settings);
    }

    public void showSettingsDialog(Dialog dialog) {
        EDialog settingsDlg = (EDialog) ReflectUtil.newInstanceWithArgs("emo.ss.dialog.format.f", dialog,
                this.appContext.getMainControl().getActiveView(), this, 2);
        settingsDlg.show();
    }

    @Override
    public FormatSettings getStyle(AppContext2 context) {
        this.settingsRecord = new FormatSettings(context);
        this.sizeLimit = context.getOptions().getNumberFormatIndex();
        this.storagePath = context.getOptions().getCurrencyFormat();
        this.settingsRecord.setWeight(this.sizeLimit);
        this.settingsRecord.setLabel(this.storagePath);
        return this.settingsRecord;
    }

    @Override
    public void setStyle(AppContext2 context, FormatSettings settings) {
        // A null record is ignored, which leaves the options unchanged.
        if (settings == null) {
            return;
        }
        this.storagePath = settings.getLabel();
        this.sizeLimit = settings.getWeight();
        context.getOptions().setNumberFormat(this.sizeLimit, this.storagePath);
        // The change is logged to DocumentTracker only while the context is recording.
        if (context.isRecording()) {
            DocumentTracker.recordNumberFormat(this.sizeLimit, this.storagePath);
        }
    }

    public void clearRecord() {
        this.settingsRecord = null;
    }
}
