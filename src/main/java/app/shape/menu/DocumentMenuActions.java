/*
 * Handles document menu ids in superPerform: opening the file and export dialogs, the about
 * dialog, clearing history and an empty unsupported hook. Both dialog openers gather their
 * defaults into a Vector and pass this object to the dialog; copyConnectionStyle builds a
 * font-only character style from a document range.
 */
package app.shape.menu;

import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;

import app.attrs.CellFormat;
import app.chart.style2.CharacterStyle;
import app.doc.util.EditorHelper;
import app.doors.model.ClipUtils;
import app.editor.format.util.FormatUtil;
import app.ui.paste.ExportDialog;
import app.ui.paste.PasteSpecialDialog;
import app.ui.about.AboutDialog;
import app.doc.api.control.DocumentController;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

import java.io.File;
import java.util.Vector;

/**
 * Handles document-level menu commands: open/export dialogs,
 * character styles, and special functions.
 */
public class DocumentMenuActions extends Methods implements DocumentController {

    /**
     * Trims the current file path to its directory, trailing separator kept, then adds the default
     * name; for example "/a/b/doc.x" becomes "/a/b/". A path whose only separator is at index 0,
     * or with none, is used whole.
     */
    protected void openFileDialog() {
        String afPath = mainControl.getCurrentDocument().getFilePath();
        int lastSep = afPath.lastIndexOf(File.separator);
        if (lastSep > 0 && lastSep < afPath.length()) {
            afPath = afPath.substring(0, lastSep + 1);
        }
        Vector params = new Vector(3);
        params.add(0, EditorHelper.concat2(afPath, ClipUtils.getDefaultName(mainControl)));
        // Params are name, option flag and format type at indexes 0, 1 and 2; the flag is forced
        // false in app mode 2.
        params.add(1, Boolean.valueOf(mainControl.getAppMode() == 2 ? false : ClipUtils.isOptionChecked(mainControl)));
        params.add(2, Integer.valueOf(ClipUtils.getFormatType(mainControl)));
        new PasteSpecialDialog(mainControl, true, this, params, mainControl.dialogContext);
    }

    protected void openExportDialog() {
        // Without document content no export dialog is opened.
        if (mainControl.getCurrentDocument().getContent() != null) {
            Vector params = new Vector();
            params.add(ClipUtils.getExportName(mainControl));
            params.add(Integer.valueOf(ClipUtils.getExportFormat()));
            new ExportDialog(mainControl.getFrame(), true, params, this);
        }
    }

    @Override
    public Object execute(Object id, int index, int count) {
        // Returns null for every request.
        return null;
    }

    @Override
    public final boolean superPerform(int cmdId, int option, EMenuItem source, int command, int p4) {
        switch (cmdId) {
            case 24:
                openFileDialog();
                return true;
            case 42:
                // The about dialog opens only when the content grants access to the main control;
                // the command counts as handled either way.
                if (mainControl.getCurrentDocument().getContent().checkAccess(mainControl)) {
                    new AboutDialog(mainControl, mainControl.getFrame(), mainControl.getFrameInfo().settings.current, false);
                }
                return true;
            case 54:
                openExportDialog();
                return true;
            case 340:
                // Id 340 clears the history of the main control.
                mainControl.getHistory().clear(mainControl);
                return true;
            case 1016:
                onUnsupported();
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds a character style from the font names and sizes found
     * between the two given positions, with both marked as set.
     */
    protected CharacterStyle copyConnectionStyle(DocumentModel viewComp, long source, long dest) {
        // Collects the style over the cells from the start element of source to the end element of
        // dest, then copies only font names and sizes into a fresh style, so other collected
        // attributes are dropped.
        CellFormat format = viewComp.getEditor();
        CellRef start = viewComp.getStartElement(source).getCellRef();
        CellRef end = viewComp.getEndElement(dest).getCellRef();
        CharacterStyle result = FormatUtil.collectStyle(format, new CharacterStyle(),
                start, end);
        String latinFont = result.getLatinFontName();
        String asiaFont = result.getAsiaFontName();
        float latinSize = result.getLatinSize();
        float asiaSize = result.getAsiaSize();
        CharacterStyle cs = new CharacterStyle();
        cs.setAsiaFontName(asiaFont);
        cs.setLatinFontName(latinFont);
        cs.setLatinSize(latinSize);
        cs.setAsiaSize(asiaSize);
        // Both the font and the size are flagged as set on the returned style.
        cs.setFontMarked(true);
        cs.setSizeMarked(true);
        return cs;
    }

    public void onUnsupported() {
    }
}
