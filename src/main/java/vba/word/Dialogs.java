/*
 * Maps VBA dialog numbers to internal dialog ids and builds the matching wrapper from a
 * DialogHost. item first requires an active document except for indices 9, 79 and 80. It then
 * translates the index, checks for a printer when index 88 is requested, asks the host for a
 * DialogController, and picks PrintDialog, FindReplaceDialog or plain Dialog according to the
 * original VBA index.
 */
package vba.word;

import emo.ebeans.UIConstants;

import app.api.frame.DialogHost;
import app.api.dialog.DialogController;

import vba.office.AbstractApplication;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.word.dialog.FindReplaceDialog;

public class Dialogs extends OfficeBaseImpl {

    private static final short clsid = 50;

    private DialogHost mdialogs;

    public Dialogs(Application app, Object parent, DialogHost config) {
        super(app, parent);
        mdialogs = config;
    }

    public int getCount() {
        writeLog("Dialogs::getCount");
        // The count is whatever the host reports from getCode.
        return mdialogs.getCode();
    }

    public vba.word.Dialog item(int index) {
        writeLog("Dialogs::item(" + index + ")");
        // Indices 9, 79 and 80 may be opened without an active document; every other index throws
        // a MacroRunException when none is active, before the mapping is reached.
        if (index != 79 && index != 80 && index != 9 && ((vba.word.Application) getApplication()).getActiveDocument() == null) {
            throw new MacroRunException("当前没有激活的应用程序");
        }
        // map the VBA dialog id to the internal dialog id
        int value = -1;
        // Some pairs share an id, for example 88 and 16387 both become 9, and 178 and 16389 both
        // become 10; any index without a case throws.
        switch (index) {
            case -10000:
                value = 16;
                break;
            case 9:
                value = 281;
                break;
            case 79:
                value = 79;
                break;
            case 80:
                value = 1;
                break;
            case 83:
                value = 4;
                break;
            case 84:
                value = 6;
                break;
            case 88:
            case 16387:
                value = 9;
                break;
            case 97:
                value = -102;
                break;
            case 98:
                value = 17;
                break;
            case 112:
                value = 51;
                break;
            case 117:
                value = 52;
                break;
            case 122:
                value = 53;
                break;
            case 163:
            case 17666:
                value = 125;
                break;
            case 164:
                value = 122;
                break;
            case 165:
                value = 94;
                break;
            case 166:
                value = 101;
                break;
            case 168:
                value = 100;
                break;
            case 174:
                value = 138;
                break;
            case 175:
                value = 139;
                break;
            case 178:
            case 16389:
                value = 10;
                break;
            case 189:
                value = 141;
                break;
            case 202:
                value = 190;
                break;
            case 294:
                value = 93;
                break;
            default:
                throw new MacroRunException("not yet implements!");
        }
        // With no print kind (-1), index 88 throws unless the OS constant is 1 and the application
        // runs in NPAPI mode.
        if (index == 88 && mdialogs.getPrintKind() == -1) {
            boolean np = ((AbstractApplication) getApplication()).isNPAPIMode();
            if (emo.ebeans.UIConstants.OS != 1 || !np) {
                throw new MacroRunException("不存在打印机！");
            }
        }
        DialogController dialog = mdialogs.createDialog(value);
        // The wrapper is chosen from the VBA index, not the mapped id, so 16387 gets a plain
        // Dialog even though it maps to the same id as 88.
        if (index == 88) {
            return new vba.word.PrintDialog(getApplication(), getParent(), dialog);
        } else if (index == 112 || index == 117 || index == 122) {
            // The index is kept so the find/replace wrapper can tell 112, 117 and 122 apart.
            return new vba.word.dialog.FindReplaceDialog(getApplication(), getParent(), dialog, index);
        } else {
            return new vba.word.Dialog(getApplication(), getParent(), dialog, index);
        }
    }
}
