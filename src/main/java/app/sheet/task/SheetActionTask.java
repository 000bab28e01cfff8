/*
 * Undo/redo for style-sheet operations on a text document model, selected by actionType: 0 changes
 * a style's attributes, 3 and 4 are mirror add/remove operations, 5 renames and 6 sets a style
 * flag. Each direction first runs the base edit, then resets the style manager's cache and
 * invalidates the font cache, applies the change, and for most types fires a full change
 * notification and refreshes the style panel and UI. Undo and redo always return true whatever the
 * base edit reports; other actionType values change nothing beyond the base edit.
 */
package app.sheet.task;

import emo.commonkit.font.FontCache;
import emo.system.AppContext2;

import app.comment.StylePanel;
import app.doc.layout.DocumentHelper2;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;

import java.util.ArrayList;

public class SheetActionTask extends app.text.attrs.edit.BaseEdit {

    private app.core.model.text.DocumentModel sheet;
    private int actionType;
    private String oldName;
    private String name;
    private short[] newStyle, oldStyle;
    private int mode;
    private int value;
    private int sheetIndex = -1;

    public SheetActionTask
            (app.core.model.text.DocumentModel sheet, int actionType,
             String oldName, String styleName, int mode, int value,
             short[] newStyle, short[] oldStyle,
             int[] gd, int[] ds) {
        this.sheet = sheet;
        this.actionType = actionType;
        this.oldName = oldName;
        this.name = styleName;
        this.newStyle = newStyle;
        this.oldStyle = oldStyle;
        this.mode = mode;
        this.value = value;
        // The style's index is recorded at construction so re-adding it restores its original
        // slot; -1 means it was not found, and re-adding then goes through addStyle without a
        // position.
        sheetIndex = sheet.getStyleManager().indexOfStyle(styleName);
    }

    @Override
    public boolean undo() {
        super.undo();
        AttrStyleManager asm = (AttrStyleManager) sheet.getStyleManager();
        asm.resetCache();
        FontCache.invalidate(asm);
        if (actionType == 0) {
            // Undo applies newStyle here and redo applies oldStyle, so callers must pass the
            // arrays in that sense.
            asm.setStyleAttributes(name, newStyle);
            CellFormatter formatter = null;
            // Numbering is brought up to date only when plugin 6 is present: paragraphs collected
            // by comparing the old and new style arrays are passed to the formatter.
            if (DocumentHelper2.hasComponentAt(6, sheet)) {
                formatter = (CellFormatter) sheet.getPlugin(6);
            }
            if (formatter != null) {
                ArrayList l1 = new ArrayList();
                ListNumbering.collectParagraphIndexes(sheet, l1, oldStyle, newStyle);
                formatter.update(l1, false);
            }
            TextEditUtil.fireChangedAll(sheet);
            refreshSheet(true);
        } else if (actionType == 3) {
            // Type 3 was an addition, so undo removes the style by name and redo re-adds it from
            // oldStyle.
            asm.removeStyle(name);
        } else if (actionType == 4) {
            int id = 0;
            if (sheetIndex != -1) {
                // Type 4 was a removal: the style comes back at its saved index, and mode 1 makes
                // the restored style the default again.
                id = asm.addStyleAt(oldStyle, name, value, sheetIndex);
            } else {
                id = asm.addStyle(oldStyle, name, value);
            }
            if (mode == 1) {
                asm.setDefaultStyle(id);
            }
            TextEditUtil.fireChangedAll(sheet);
            refreshSheet(true);
        } else if (actionType == 5) {
            // Rename: undo looks the style up by its current name and restores oldName; redo does
            // the reverse.
            asm.setStringAt(asm.indexOf(name), oldName);
            refreshSheet(true);
        } else if (actionType == 6) {
            // Flag changes store the previous flag in mode and the new one in value.
            asm.setStyleFlag(asm.indexOf(name), mode);
            refreshSheet(false);
        }
        return true;
    }

    @Override
    public boolean redo() {
        super.redo();
        AttrStyleManager asm = (AttrStyleManager) sheet.getStyleManager();
        FontCache.invalidate(asm);
        asm.resetCache();
        if (actionType == 0) {
            asm.setStyleAttributes(name, oldStyle);
            TextEditUtil.fireChangedAll(sheet);
            refreshSheet(true);
        } else if (actionType == 3) {
            if (sheetIndex != -1) {
                asm.addStyleAt(oldStyle, name, value, sheetIndex);
            } else {
                asm.addStyle(oldStyle, name, value);
            }
            TextEditUtil.fireChangedAll(sheet);
            refreshSheet(true);
        } else if (actionType == 4) {
            asm.removeStyle(name);
        } else if (actionType == 5) {
            asm.setStringAt(asm.indexOf(oldName), name);
            refreshSheet(true);
        } else if (actionType == 6) {
            asm.setStyleFlag(asm.indexOf(name), value);
            refreshSheet(false);
        }
        return true;
    }

    private void refreshSheet(boolean refreshUi) {
        final AppContext2 context = this.
                sheet.getEnvironment().getDocument().getAppContext();
        // The style panel refresh is queued whenever a context exists, and the UI control update
        // is skipped while the context is suspended or when refreshUi is false.
        if (context != null) {
            StylePanel.refreshLater(context);
            if (refreshUi && !context.suspended) {
                context.getUiManager().updateControl(
                        153, -3, 100, null);
            }
        }
    }

    @Override
    public void dispose() {
        sheet = null;
        oldName = null;
        name = null;
        newStyle = null;
        oldStyle = null;
        // Resetting the index keeps a disposed task from re-adding a style at a stale position.
        sheetIndex = -1;
    }
}
