/*
 * Handles the border-and-shading menu command for the active text editor. Command 507 either
 * cancels a pending preview or applies the table setting, and the apply can be wrapped in preview
 * preparation and a preview built from undo; every other command is declined.
 */
package app.format.border;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.preview.PreviewController;

public class BorderShadeAction extends TableMenuHandler2 {
    public BorderShadeAction() {
    }

    public BorderShadeAction(AppContext2 control) {
        this.mainControl = control;
    }

    @Override
    public boolean perform(int cmd, int index, EMenuItem item, int value, int select) {
        TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
        switch (cmd) {
            case 507:
                if (select < 0 && editor != null) {
                    PreviewController.cancelUndo((DocumentPane) editor, false);
                    return true;
                } else if ((select & 536870912) != 0) {
                    PreviewController.cancelUndo((DocumentPane) editor, true);
                    return true;
                } else {
                    // When the 1073741824 bit is set, prepare runs before the setting is applied
                    // and previewByUndo runs after it, so the preview is taken around that one
                    // change.
                    if ((select & 1073741824) != 0) {
                        PreviewController.prepare((DocumentPane) editor);
                    }
                    applyTableSetting(cmd, value, editor);
                    if ((select & 1073741824) != 0) {
                        PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "设置边框和底纹格式");
                    }
                    return true;
                }
            default:
                return false;
        }
    }
}
